/*
 * Starts the word game's applet through AppletHost, as a page would, and drives it for tests. It
 * reads the engine out of the applet by reflection and uses the engine surface's component as the
 * canvas, dispatching synthetic mouse and key events to it. Each input method then sleeps so the
 * engine's frames can take the events up. waitFor polls a condition and fails the test after 30 s;
 * the higher-level waits are built on it. The field and sprites helpers read private state, and
 * close stops, destroys and disposes what the constructor opened.
 */
package com.elvario.v1_6.game.wordjong;

import static org.junit.Assert.*;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.java.GameApplet;
import com.elvario.v1_6.sprite.CompositeSprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import host.AppletHost;
import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the applet in the host stand-in, as a page would, and plays it through the canvas the
 * engine listens on: AWT events go the engine's own input path.
 */
public final class GameHarness
{
    public final Applet applet;
    public final GameEngine engine;
    public final Component canvas;

    /**
     * Each param is split at its first '=': "a=b=c" gives key "a" and value "b=c". A later
     * duplicate key replaces an earlier one. A param with no '=' makes substring throw.
     */
    public GameHarness(String... params) throws Exception
    {
        Map<String, String> map = new HashMap<String, String>();
        for (String p : params)
        {
            map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        applet = AppletHost.open("com.elvario.v1_6.game.wordjong.nt.WordJongMainNonToken", map);
        // getGame is reached by reflection with setAccessible, so the applet must be a GameApplet.
        Method m = GameApplet.class.getDeclaredMethod("getGame");
        m.setAccessible(true);
        engine = (GameEngine) m.invoke(applet);
        canvas = (Component) engine.getSurface().getComponent();
    }

    public WordJongGame game()
    {
        return (WordJongGame) engine.findComponent("game");
    }

    public DialogBox dialog()
    {
        return (DialogBox) engine.findComponent("dialog");
    }

    /** Waits until the game has loaded and shows its how-to-play dialog. */
    public void waitForHowToPlay()
    {
        // dialog() can be null before the engine has that component, so it is checked before its
        // dialogGroup is read.
        waitFor("how-to-play dialog", () -> dialog() != null && field(dialog(), "dialogGroup") != null);
    }

    /** Waits for the how-to-play dialog, presses its OK and waits until the puzzle is in play. */
    public void startPuzzle()
    {
        waitForHowToPlay();
        // The point of the dialog's OK button in the dialog layout.
        click(399, 385, false);
        waitFor("board", () -> game().getBoard() != null && game().isAlive());
    }

    /** Runs r on the game's own task thread, between frames. */
    public void onEngine(Runnable r)
    {
        // A one-element array, because the anonymous task cannot assign a captured local.
        final boolean[] done = new boolean[1];
        Task t = new Task(game())
        {
            public void onRun(Task task)
            {
                // The task disposes itself before r runs, as a one-shot step. If r throws, done
                // stays false and waitFor fails after 30 s.
                dispose();
                r.run();
                done[0] = true;
            }
        };
        t.setPeriodMillis(1);
        t.start();
        waitFor("engine step", () -> done[0]);
    }

    public static void waitFor(String what, BooleanSupplier condition)
    {
        // The condition is checked before any sleep, so one that is already true returns at once;
        // otherwise it is polled every 50 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(50);
        }
    }

    public static void pause(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // The interrupt is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public void move(int x, int y)
    {
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
        pause(100);
    }

    public void click(int x, int y, boolean right)
    {
        // Button 3 is the right button; the down mask is set only on the press.
        int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        move(x, y);
        long t = System.currentTimeMillis();
        // The press marks a right click as a popup trigger. Release and click carry a timestamp 60
        // ms later, and the last pause leaves the engine time to act.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, mask, x, y, 1, right, button));
        pause(60);
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t + 60, 0, x, y, 1, false, button));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, t + 60, 0, x, y, 1, false, button));
        pause(300);
    }

    public void key(int code, char ch)
    {
        long t = System.currentTimeMillis();
        canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, t, 0, code, ch));
        // Typed events carry VK_UNDEFINED, as AWT requires for KEY_TYPED.
        canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, ch));
        canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, t + 30, 0, code, ch));
        pause(300);
    }

    /** Reads a private field, for what the game shows only as pixels. */
    public static Object field(Object o, String name)
    {
        try
        {
            // Walks from the object's own class up through its superclasses, so a subclass field
            // hides a same-named superclass field. An unknown name throws
            // IllegalArgumentException; a null o throws NullPointerException.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            {
                for (Field f : c.getDeclaredFields())
                {
                    if (f.getName().equals(name))
                    {
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }

    /** The sprites of a type in a sprite tree, in drawing order. */
    public static <T> List<T> sprites(Object root, Class<T> type)
    {
        List<T> out = new ArrayList<T>();
        // Pre-order: the root comes before its children, which are read from the private
        // "children" list. A composite holding text A and then a composite with text B gives [A,
        // B] for TextSprite.
        if (type.isInstance(root))
        {
            out.add(type.cast(root));
        }
        if (root instanceof CompositeSprite)
        {
            for (ListNode n = ((ObjectList) field(root, "children")).getHead(); n != null; n = n.getNext())
            {
                out.addAll(sprites(n.getValue(), type));
            }
        }
        return out;
    }

    public void close()
    {
        // The window is looked up first; it is null if the applet sits in no window.
        Window w = javax.swing.SwingUtilities.getWindowAncestor(applet);
        applet.stop();
        applet.destroy();
        if (w != null)
        {
            w.dispose();
        }
    }
}
