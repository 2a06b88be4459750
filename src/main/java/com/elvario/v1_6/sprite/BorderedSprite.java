/*
 * Draws a framed box: a content sprite fills the area inside four insets, while up to eight image
 * pieces (four edges, four corners) and an optional repeating background are kept under string
 * keys and drawn around it. Width, height and insets feed updateContentBounds, which places and
 * sizes the content, and layout, which pins the pieces to the outer bounds. Both run again
 * whenever a dimension actually changes. configure and setBorder read these settings from a
 * StructValue. Children added through addChild go into the content, not into this sprite, and the
 * content is found as the head of the child list.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.TrigTable;

public final class BorderedSprite extends ParentSprite {

    /**
     * Insets are the gaps between the outer bounds and the content; all four start at zero in
     * setup and change only through the insets struct read in configure.
     */
    private double insetTop, insetBottom;
    private double insetLeft, insetRight;
    /**
     * Holds a copy of the renderer viewport across draw so it can be written back afterwards.
     */
    private Rect savedViewport;
    private Rect clipBounds;

    /**
     * setup(0, 0) runs after the parent constructor, so the box starts with zero size and the
     * content sprite as its first child.
     */
    public BorderedSprite(EngineTask engine) {
        super(engine);
        setup(0, 0);
    }

    @Override
    protected final void initialize(String name) {
        // Both rectangles are created before the parent initialization runs, so savedViewport
        // exists before any draw copies into it.
        clipBounds = new Rect();
        savedViewport = new Rect();
        super.initialize(name);
    }

    public final void setCaption(String caption) {
        // Caption text is appended to the content; with no content, for example after destroy
        // cleared the children, the call does nothing and does not mark the box dirty.
        final RichTextSprite text = getContent();
        if (text != null) {
            markDirty();
            text.addText(caption);
        }
    }

    /**
     * Clears the content's children, not this sprite's own, so the content and the border pieces
     * stay in place.
     */
    public final void clearChildren() {
        final PanelSprite panel = getContent();
        if (panel != null) panel.clearChildren();
    }

    public final Rect getClip() {
        return clipBounds;
    }

    /**
     * The content is asked to fit itself first so the height read back reflects what it holds;
     * unlike most methods here, this assumes the content exists.
     */
    public final double getContentHeight() {
        getContent().fitToContent();
        return getContent().getHeight();
    }

    public final double getHorizontalInset() {
        return insetLeft + insetRight;
    }

    /**
     * Can go negative when insets exceed the size, e.g. height 10 with top and bottom insets of 8
     * gives -6; updateContentBounds clamps that to zero.
     */
    public final double getInnerHeight() {
        return getHeight() - getVerticalInsets();
    }

    public final double getInnerWidth() {
        return getWidth() - getHorizontalInset();
    }

    public final double getLeftInset() {
        return insetLeft;
    }

    public final double getTopInset() {
        return insetTop;
    }

    public final double getVerticalInsets() {
        return insetTop + insetBottom;
    }

    @Override
    public final void destroy() {
        // The parent's clearChildren runs after destroy and removes the content and all keyed
        // pieces; this class's own clearChildren would only empty the content.
        super.destroy();
        super.clearChildren();
    }

    @Override
    public final void draw(Renderer g) {
        // The viewport is saved here and restored after the pieces are handled
        savedViewport.copyFrom(g.getViewport());
        // Pieces are handled only when prepareDraw returns true, in the order back, edges, corners,
        // then the parent's own handling.
        if (prepareDraw(g)) {
            Sprite back;

            if ((back = getBackSprite()) != null) {
                back.draw(g);
            }

            Sprite side;

            if ((side = getKeyed("left")) != null) {
                side.draw(g);
            }

            if ((side = getKeyed("top")) != null) {
                side.draw(g);
            }

            if ((side = getKeyed("right")) != null) {
                side.draw(g);
            }

            if ((side = getKeyed("bottom")) != null) {
                side.draw(g);
            }

            Sprite corner;

            if ((corner = getKeyed("top_left")) != null) {
                corner.draw(g);
            }

            if ((corner = getKeyed("top_right")) != null) {
                corner.draw(g);
            }

            if ((corner = getKeyed("bottom_left")) != null) {
                corner.draw(g);
            }

            if ((corner = getKeyed("bottom_right")) != null) {
                corner.draw(g);
            }

            super.draw(g);
        }
        // The viewport is written back whether or not prepareDraw allowed drawing, so changes made
        // while drawing do not carry over to later sprites.
        g.getViewport().copyFrom(savedViewport);
    }

    @Override
    public final void addChild(Sprite target) {
        // Children are routed into the content, and both this box and the content are marked dirty
        // so the new child gets laid out; with no content the child is not added anywhere.
        markDirty();
        final RichTextSprite content;

        if ((content = getContent()) != null) {
            content.markDirty();
            content.addChild(target);
        }
    }

    public final void setContentSpacing(int spacing) {
        // Spacing becomes a spacer inside the content rather than a change to the insets.
        final PanelSprite panel = getContent();
        if (panel != null) panel.addSpacer(spacing);
    }

    /**
     * Width is applied first; each setter reruns the content bounds and layout only if its value
     * changed.
     */
    public final void setSize(double width, double height) {
        setWidth(width);
        setHeight(height);
    }

    public final void setBackground(RepeatingSprite background) {
        // Any existing background is removed first, so passing null just removes it.
        if (getBackSprite() != null) {
            removeKeyed("back");
        }
        if (background != null) {
            // The background is placed at the box origin and given the same repeat count that
            // layout gives the edges.
            background.setRepeat(100000, 100000);
            background.setPosition(0.0, 0.0);
            super.addKeyed("back", background);
        }
    }

    public final void setBorder(StructValue border) {
        // Only slots named in the struct are replaced: setBorderImage ignores null names, so
        // missing keys keep their previous pieces. layout runs last to pin the new pieces to the
        // current bounds.
        markDirty();
        String structName = border.getName();
        setBorderImage("left", border.getString("left", null), structName);
        setBorderImage("right", border.getString("right", null), structName);
        setBorderImage("top", border.getString("top", null), structName);
        setBorderImage("bottom", border.getString("bottom", null), structName);
        setBorderImage("top_left", border.getString("top_left", null), structName);
        setBorderImage("top_right", border.getString("top_right", null), structName);
        setBorderImage("bottom_left", border.getString("bottom_left", null), structName);
        setBorderImage("bottom_right", border.getString("bottom_right", null), structName);
        layout();
    }

    @Override
    public final void configure(StructValue struct) {
        super.configure(struct);
        if (struct.getBoolean("roll", false)) {
            // A roll box starts hidden.
            setVisible(false);
            struct.getString("sound", "__NRS__");
        }

        StructValue backStruct;

        // A backSprite struct is configured into an ImageSprite; a backImage given as well
        // replaces it, because each goes through setBackground, which removes the previous one.
        if ((backStruct = struct.getStruct("backSprite", null)) != null) {
            ImageSprite back;
            (back = new ImageSprite(getEngine())).configure(backStruct);
            setBackground(back);
        }

        String backImage;

        if ((backImage = struct.getString("backImage", null)) != null) {
            setBackground(new ImageSprite(backImage, getEngine()));
        }
        // Size is set before the insets and the border, so the later steps work from the final
        // dimensions.
        if (struct.containsKey("width")) {
            setWidth(struct.requireDouble("width"));
        }
        if (struct.containsKey("height")) {
            setHeight(struct.requireDouble("height"));
        }

        StructValue insets;

        // Each inset missing from the struct keeps its current value, and the content bounds are
        // then recomputed once for all four.
        if ((insets = struct.getStruct("insets", null)) != null) {
            insetTop = insets.getDouble("top", insetTop);
            insetLeft = insets.getDouble("left", insetLeft);
            insetBottom = insets.getDouble("bottom", insetBottom);
            insetRight = insets.getDouble("right", insetRight);
            updateContentBounds();
        }

        StructValue innerCell;

        // innerCell backgrounds go onto the content, not this box; here too backImage wins over
        // backSprite when both are present.
        if ((innerCell = struct.getStruct("innerCell", null)) != null) {
            StructValue cellBackStruct;

            if ((cellBackStruct = innerCell.getStruct("backSprite", null)) != null) {
                ImageSprite cellBack;
                (cellBack = new ImageSprite(getEngine())).configure(cellBackStruct);
                getContent().setBackground(cellBack);
            }

            String cellBackImage;

            if ((cellBackImage = innerCell.getString("backImage", null)) != null) {
                ImageSprite cellBack = new ImageSprite(cellBackImage, getEngine());
                getContent().setBackground(cellBack);
            }
        }

        StructValue border;

        if ((border = struct.getStruct("border", null)) != null) {
            setBorder(border);
        }
        // Alignment flags map to codes 0, 1 and 2 for left or top, center, and right or bottom.
        // They are tested in order, so when several are true the last wins, e.g. H_ALIGN_LEFT and
        // H_ALIGN_RIGHT both true give 2.
        if (struct.getBoolean("H_ALIGN_LEFT", false)) {
            setHorizontalAlign((byte) 0);
        }
        if (struct.getBoolean("H_ALIGN_CENTER", false)) {
            setHorizontalAlign((byte) 1);
        }
        if (struct.getBoolean("H_ALIGN_RIGHT", false)) {
            setHorizontalAlign((byte) 2);
        }
        if (struct.getBoolean("V_ALIGN_TOP", false)) {
            setVerticalAlign((byte) 0);
        }
        if (struct.getBoolean("V_ALIGN_CENTER", false)) {
            setVerticalAlign((byte) 1);
        }
        if (struct.getBoolean("V_ALIGN_BOTTOM", false)) {
            setVerticalAlign((byte) 2);
        }
    }

    /**
     * Alignment is stored on the content, which this assumes exists.
     */
    public final void setHorizontalAlign(byte align) {
        markDirty();
        getContent().setHorizontalAlign(align);
    }

    @Override
    public final void setHeight(double height) {
        // An equal value returns early, skipping the content resize and the piece layout.
        if (getHeight() != height) {
            super.setHeight(height);
            updateContentBounds();
            layout();
        }
    }

    public final void setVerticalAlign(byte align) {
        markDirty();
        getContent().setVerticalAlign(align);
    }

    @Override
    public final void setWidth(double width) {
        if (getWidth() != width) {
            super.setWidth(width);
            updateContentBounds();
            layout();
        }
    }

    /**
     * Width must come first: setWidth resizes the content to the new inner width, and fitToContent
     * then measures its height at that width.
     */
    public final void setWidthAndFit(double width) {
        setWidth(width);
        fitToContent();
    }

    protected final void layoutChild(Sprite child) {}

    /**
     * The parent's setters are used so that the overrides' content and layout steps do not run
     * before the content exists. The content goes in through super.addChild because this class's
     * addChild would forward it into a content that is not there yet. Being added first, it
     * becomes the head that getContent returns.
     */
    protected final void setup(int width, int height) {
        insetTop = 0.0;
        insetBottom = 0.0;
        insetLeft = 0.0;
        insetRight = 0.0;
        super.setWidth(width);
        super.setHeight(height);
        super.addChild(new RichTextSprite(getEngine()));
        updateContentBounds();
        // The clip rectangle takes the floored left and top and the truncated width and height.
        setClip(TrigTable.floor(getLeft()), TrigTable.floor(getTop()), (int) getWidth(), (int) getHeight(), false);
    }

    // Edges are stretched along their length, corners are pinned to the outer bounds
    protected final void layout() {
        markDirty();
        // Pieces are positioned against the outer bounds, not the insets.
        double left = getLeft();
        double right = getRight();
        double top = getTop();
        double bottom = getBottom();

        RepeatingSprite side;

        if ((side = (RepeatingSprite) getKeyed("left")) != null) {
            side.setLeft(left);
            side.setTop(top);
            side.setRepeatY(100000);
        }

        if ((side = (RepeatingSprite) getKeyed("top")) != null) {
            side.setLeft(left);
            side.setTop(top);
            side.setRepeatX(100000);
        }

        if ((side = (RepeatingSprite) getKeyed("right")) != null) {
            // Right and bottom pieces are aligned by their own size, e.g. right 200 and an edge
            // width of 8 put the edge's left at 192.
            side.setLeft(right - side.getWidth());
            side.setTop(top);
            side.setRepeatY(100000);
        }

        if ((side = (RepeatingSprite) getKeyed("bottom")) != null) {
            side.setLeft(left);
            side.setTop(bottom - side.getHeight());
            side.setRepeatX(100000);
        }

        Sprite topLeft;

        if ((topLeft = getKeyed("top_left")) != null) {
            topLeft.setLeft(left);
            topLeft.setTop(top);
        }

        RepeatingSprite corner;

        if ((corner = (RepeatingSprite) getKeyed("top_right")) != null) {
            corner.setLeft(right - corner.getWidth());
            corner.setTop(top);
        }

        if ((corner = (RepeatingSprite) getKeyed("bottom_left")) != null) {
            corner.setLeft(left);
            corner.setTop(bottom - corner.getHeight());
        }

        if ((corner = (RepeatingSprite) getKeyed("bottom_right")) != null) {
            corner.setLeft(right - corner.getWidth());
            corner.setTop(bottom - corner.getHeight());
        }
    }

    protected final void updateContentBounds() {
        markDirty();
        final RichTextSprite content;

        if ((content = getContent()) != null) {
            content.markDirty();
            // The content's registration values are set to the negated left and top insets,
            // truncated toward zero, e.g. insets 10.7 and 4 give -10 and -4.
            content.setRegX((int) -insetLeft);
            content.setRegY((int) -insetTop);

            int width;

            // Inner sizes are truncated and clamped at zero, e.g. width 100 with insets 10 and 15
            // gives 75, while width 20 with the same insets would give -5 and becomes 0.
            if ((width = (int) getInnerWidth()) < 0) {
                width = 0;
            }

            int height;

            if ((height = (int) getInnerHeight()) < 0) {
                height = 0;
            }
            content.setSize(width, height);
        }
    }

    private final RepeatingSprite getBackSprite() {
        return (RepeatingSprite) getKeyed("back");
    }

    // The content sprite is always the first child
    private final RichTextSprite getContent() {
        ListNode head;

        // Returns null when the child list is empty, and the callers that test for null rely on
        // that.
        if ((head = getChildList().getHead()) != null) {
            return (RichTextSprite) head.getValue();
        }
        return null;
    }

    /**
     * Any piece already in the slot is removed before the new one is added, so a slot holds at
     * most one piece.
     */
    private final void setBorderImage(String slot, String imageName, String structName) {
        if (imageName != null) {
            if (getKeyed(slot) != null) {
                removeKeyed(slot);
            }

            PixelImage image = null;

            // A name unknown to the resource manager is reported, yet a piece is still added with
            // a null image, so the slot stays occupied.
            if (getEngine().getManager().containsResource(imageName)) {
                image = getEngine().getManager().getImageArray(imageName);
            } else {
                DebugAssert.report(new Exception("Image " + imageName + " not found for GBBox (Struct: " + structName + ")"));
            }
            super.addKeyed(slot, new ImageSprite(image, getEngine()));
        }
    }

    private final void fitToContent() {
        if (getContent() != null) {
            // Height becomes the content height plus the vertical insets, e.g. content 40 with
            // insets 6 and 6 gives 52; setHeight then reruns the content bounds and layout.
            setHeight(getContentHeight() + getVerticalInsets());
        }
    }
}
