/*
 * Builds a dialog from four bordered boxes: back is the outer frame, and title, body and buttons
 * are stacked inside its insets. Position, visibility, dirtiness and depth set on the dialog are
 * passed on to all four, and the dialog's own size is read from back. layoutToWidth sizes back to
 * a width and fits each inner box to back's inner width. It then grows back to hold their stacked
 * height plus insets, and setX and setY place the inner boxes from back's insets.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.util.Rect;

public class DialogSprite extends Sprite {

    protected BorderedSprite back;
    protected BorderedSprite title;
    protected BorderedSprite body;
    protected BorderedSprite buttons;

    public DialogSprite(EngineTask engine) {
        super(engine);
        back = new BorderedSprite(engine);
        title = new BorderedSprite(engine);
        body = new BorderedSprite(engine);
        buttons = new BorderedSprite(engine);
    }

    public final void addButton(RollButtonSprite button) {
        // Buttons go into the buttons box's content.
        buttons.addChild(button);
    }

    public final void addVerticalSpace(int spacing) {
        // Vertical space becomes a spacer in the buttons content, while horizontal space goes
        // through addSpacer with zero height.
        buttons.setContentSpacing(spacing);
    }

    public final void addHorizontalSpace(int extent) {
        buttons.addSpacer(extent, 0);
    }

    public final void drawAt(Renderer g, int x, int y) {}

    public final double getHeight() {
        // The dialog's size comes only from back, and is 0 when back is null.
        if (back != null) {
            return back.getHeight();
        }
        return 0.0;
    }

    public final double getStackedHeight() {
        // Sums the three inner boxes without back's insets, which layoutToWidth adds separately.
        return title.getHeight() + body.getHeight() + buttons.getHeight();
    }

    public final double getWidth() {
        if (back != null) {
            return back.getWidth();
        }
        return 0.0;
    }

    public final boolean isDrawable() {
        return true;
    }

    @Override
    public void destroy() {
        if (back != null) {
            back.destroy();
        }
        if (title != null) {
            title.destroy();
        }
        if (body != null) {
            body.destroy();
        }
        if (buttons != null) {
            buttons.destroy();
        }
        super.destroy();
    }

    @Override
    public final void markDirty() {
        // Only back is tested for null; title, body and buttons are assigned together with it in
        // the constructor.
        super.markDirty();
        if (back != null) {
            back.markDirty();
            title.markDirty();
            body.markDirty();
            buttons.markDirty();
        }
    }

    @Override
    public final void configure(StructValue struct) {
        super.configure(struct);
        StructValue backStruct;
        // Each part is configured only when its sub-struct is present; otherwise it keeps its
        // current settings.
        if ((backStruct = struct.getStruct("back", null)) != null) {
            back.configure(backStruct);
        }
        StructValue titleStruct;
        if ((titleStruct = struct.getStruct("title", null)) != null) {
            title.configure(titleStruct);
        }
        StructValue bodyStruct;
        if ((bodyStruct = struct.getStruct("body", null)) != null) {
            body.configure(bodyStruct);
        }
        StructValue buttonsStruct;
        if ((buttonsStruct = struct.getStruct("buttons", null)) != null) {
            buttons.configure(buttonsStruct);
        }
    }

    public final void setMessage(String titleText, String bodyText) {
        title.clearChildren();
        title.setCaption(titleText);
        body.clearChildren();
        body.setCaption(bodyText);
        // Setting the same position again reruns the placement in setX and setY, so the boxes are
        // restacked from their current heights.
        setX(getX());
        setY(getY());
    }

    public final void setMessage(String titleText, RichTextSprite content, int width) {
        title.clearChildren();
        title.setCaption(titleText);
        body.clearChildren();
        // The content is resized to the given width before it joins the body.
        content.resizeToWidth(width);
        body.addChild(content);
        setX(getX());
        setY(getY());
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (back != null) {
            back.setVisible(visible);
            title.setVisible(visible);
            body.setVisible(visible);
            buttons.setVisible(visible);
        }
    }

    @Override
    public final void setX(double x) {
        super.setX(x);
        if (back != null) {
            back.setX(x);
            // Inner boxes start at back's left inset, e.g. x 100 with an inset of 12 puts them at
            // 112.
            double innerX = x + back.getLeftInset();
            title.setX(innerX);
            body.setX(innerX);
            buttons.setX(innerX);
        }
    }

    public final void setPosition(double x, double y) {
        setX(x);
        setY(y);
    }

    // Title, body and buttons are stacked vertically inside the back's insets
    @Override
    public final void setY(double y) {
        super.setY(y);
        if (back != null) {
            back.setY(y);
            double innerY = y + back.getTopInset();
            title.setY(innerY);
            // Each box starts at the bottom of the one above, so heights must be settled before
            // setY; layoutToWidth ensures this by calling setPosition last.
            body.setY(title.getBottom());
            buttons.setY(body.getBottom());
        }
    }

    @Override
    public final void setZ(double depth) {
        super.setZ(depth);
        if (back != null) {
            // Each part is inserted before the previous one in the chain: back before the dialog,
            // title before back, body before title, buttons before body.
            back.insertBefore(this);
            title.insertBefore(back);
            body.insertBefore(title);
            buttons.insertBefore(body);
        }
    }

    public void layoutToWidth(double width) {
        markDirty();
        setVisible(true);
        back.setWidth(width);
        title.setWidthAndFit(back.getInnerWidth());
        body.setWidthAndFit(back.getInnerWidth());
        buttons.setWidthAndFit(back.getInnerWidth());
        // For example, title 20, body 60 and buttons 30 with top and bottom insets of 10 each make
        // back 130 high.
        back.setHeight(getStackedHeight() + back.getVerticalInsets());
        setPosition(getX(), getY());
    }

    public final void arrange(int width, Rect area) {
        // setBounds is applied only after the dialog has been laid out to the width.
        layoutToWidth(width);
        setBounds(area);
    }
}
