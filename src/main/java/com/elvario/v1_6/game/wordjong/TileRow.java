/*
 * Shows queued text rows one at a time in a dialog box, each under a shared title and with an
 * optional sound. addRow appends a row and its sound to two index-aligned lists. start stores the
 * title and width, starts timer with the given period and registers mouse and key handlers; on
 * each tick onRun shows the head row, plays its sound, resizes the box and drops the row. A left
 * click or the trigger key skips to the last row, and once the queue is empty the timer is
 * suspended and the handlers are removed.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.event.ButtonListener;
import com.elvario.v1_6.event.KeyEventListener;
import com.elvario.v1_6.event.KeyInputEvent;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.sprite.DialogSprite;
import com.elvario.v1_6.sprite.RichTextSprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.task.TaskListener;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.Rect;

public final class TileRow extends DialogSprite
        implements TaskListener, ButtonListener, KeyEventListener
{
    private Task timer;
    private ObjectList rows;
    private ObjectList sounds;
    private String titleText;
    private boolean looping;
    private Rect layout;
    private int width;
    /**
     * Key that skips ahead; the constructor sets it to a space.
     */
    private char trigger;

    public TileRow(EngineTask parent)
    {
        super(parent);
        width = 300;
        looping = true;
        trigger = ' ';
        timer = new Task(this, parent);
        // Suspended until start, so nothing is shown before a title and width are set.
        timer.suspend();
        rows = new ObjectList();
        sounds = new ObjectList();
    }

    public final void addRow(RichTextSprite row, String sound)
    {
        // Taken out of the engine so only the dialog draws it; flush and destroy destroy the rows
        // they drop.
        row.removeFromEngine();
        rows.addNode(row);
        if (sound == null)
        {
            // sounds stays index-aligned with rows, and this marker stands for a row with no
            // sound.
            sounds.addNode(new String("__NO_SOUND_"));
        }
        else
        {
            sounds.addNode(new String(sound));
        }
    }

    public final void flush()
    {
        // Drops rows from the head until one remains, then runs a tick by hand to show that last
        // row at once. With four queued rows, three are destroyed and the fourth is shown, which
        // empties the queue and ends the sequence.
        while (rows.size() > 1)
        {
            ListNode node = rows.getHead();
            Object last = node.getValue();
            rows.removeNode(node);

            if (last instanceof RichTextSprite)
            {
                ((RichTextSprite)last).destroy();
            }
            // The matching sound is dropped as well, so skipped rows play nothing.
            node = sounds.getHead();
            sounds.removeNode(node);
        }
        onRun(timer);
    }

    public final void onRun(Task timer)
    {
        ListNode node = rows.getHead();
        if (node != null)
        {
            Object tile = node.getValue();
            if ((tile instanceof String))
            {
                // The field titleText, set by start, is the title here. The local sound below is the
                // row's own sound.
                setMessage(titleText, (String)tile);
            }
            else
            {
                RichTextSprite row = (RichTextSprite)tile;
                // The row is right-aligned: x is width minus the back and body horizontal insets.
                // For example, 300 − (40 + 60) = 200.
                int wordLeft = (int)(back.getHorizontalInset() + body.getHorizontalInset());
                int wordRight = width - wordLeft;
                row.setPosition(wordRight, (int)row.getHeight());
                setMessage(titleText, row, wordRight);
            }
            ListNode soundNode = sounds.getHead();
            String sound = (String)soundNode.getValue();
            if (sound.equals("__NO_SOUND_") == false)
            {
                getEngine().playSound(sound, false);
            }
            // The head sound and head row are removed together to keep the two lists aligned.
            sounds.removeNode(soundNode);
            setBoxWidth(width);
            rows.removeNode(node);
        }

        if (rows.size() == 0)
        {
            this.timer.suspend();
            getEngine().removeEventHandler((ButtonListener)this);
            getEngine().removeEventHandler((KeyEventListener)this);
        }

        // Applied after every tick so the box returns to the requested bounds after setBoxWidth
        // resizes it.
        if (layout != null)
        {
            setBounds(layout);
        }
    }

    public final int size()
    {
        return rows.size();
    }

    public final void onKey(KeyInputEvent event)
    {
        if (event.getKeyChar() == trigger)
        {
            flush();
        }
    }

    public final void destroy()
    {
        // After destroy, timer, rows and sounds are null and the row cannot be used again.
        super.destroy();
        getEngine().removeEventHandler((ButtonListener)this);
        getEngine().removeEventHandler((KeyEventListener)this);
        timer.dispose();
        timer = null;
        Object t;
        for (t = rows.popLast(); t != null; t = rows.popLast())
        {
            if (t instanceof RichTextSprite)
            {
                ((RichTextSprite)t).destroy();
            }
        }

        rows = null;
        sounds.clear();
        sounds = null;
    }

    public final void onButtonDown(MouseButtonEvent event)
    {
        if (event.isLeftDown() && looping)
        {
            flush();
        }
    }

    public final void onButtonUp(MouseButtonEvent event)
    {
    }

    public final void setLayout(Rect layout)
    {
        this.layout = layout;
    }

    /**
     * The back is sized first because the inner width used to fit the title, body and buttons
     * comes from it.
     */
    public final void setBoxWidth(double w)
    {
        markDirty();
        setVisible(true);
        back.setWidth(w);
        // Title and buttons are fitted to the back's inner width only while unset; the body is
        // refitted on every row.
        if (title.getHeight() == 0.0D)
        {
            title.setWidthAndFit(back.getInnerWidth());
        }
        body.setWidthAndFit(back.getInnerWidth());
        if (buttons.getHeight() == 0.0D)
        {
            buttons.setWidthAndFit(back.getInnerWidth());
        }
        back.setHeight(getStackedHeight() + back.getVerticalInsets());
        setPosition(getX(), getY());
    }

    public final void start(String titleText, int w, long delay)
    {
        this.titleText = titleText;
        timer.setPeriodMillis(delay);
        timer.setMarkOnReset(true);
        timer.start();
        width = w;
        getEngine().addEventHandler((ButtonListener)this);
        getEngine().addEventHandler((KeyEventListener)this);
    }
}
