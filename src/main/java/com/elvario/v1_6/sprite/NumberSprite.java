/*
 * Displays a non-negative integer as a row of ImageSprite digits, each showing one of ten digit
 * images loaded by name. setValue picks a frame for each place, and arrangeDigits lays the row out
 * left to right with a spacing and optional per-digit offsets. The digit count is fixed by
 * setDigitCount or, with auto size on, follows the length of the current number. The digit sprites
 * are children of the group, each keyed by itself.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.script.StructValue;

public final class NumberSprite extends GroupSprite {

    private ImageSprite[] digits = new ImageSprite[0];
    /**
     * Indexed by digit value 0 to 9.
     */
    private PixelImage[] digitImages = new PixelImage[10];
    private int value;
    private int spacing;
    private boolean autoSize = false;
    /**
     * A flat list of x,y pairs, one pair per digit; missing entries count as 0.
     */
    private int[] offsets;

    public NumberSprite(EngineTask engine) {
        super(engine);
    }

    public final int getNumber() {
        return value;
    }

    public final void setImageNaming(String base, String ext) {
        for (int digit = 0; digit < 10; digit++) {
            String name;
            if (base != null) {
                // For example, base n and ext .png load n0.png to n9.png; a null base uses the
                // digit and the extension alone.
                name = base + digit + ext;
            } else {
                name = digit + ext;
            }
            digitImages[digit] = getEngine().getManager().getImageArray(name);
        }
    }

    public final void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    public final void configure(StructValue struct) {
        super.configure(struct);
        StructValue naming;
        if ((naming = struct.getStruct("imageNaming", null)) != null) {
            setImageNaming(naming.requireString("base"), naming.requireString("ext"));
        }
        // A digit count of -1 makes the sprite grow with the number
        if (digits != null) {
            int length;
            // The default count is the current number of digits, or 1 when there are none yet.
            if ((length = digits.length) == 0) {
                length = 1;
            }
            int count;
            if ((count = struct.getInt("numDigits", length)) == -1) {
                setAutoSize(true);
            } else {
                setAutoSize(false);
                setDigitCount(count);
            }
        } else {
            int count;
            if ((count = struct.getInt("numDigits", 1)) == -1) {
                setAutoSize(true);
            } else {
                setAutoSize(false);
                setDigitCount(count);
            }
        }
        // hSpacer is read only for a fixed digit count; otherwise the current spacing stays.
        if (!autoSize) {
            setDigitSpacing(struct.getInt("hSpacer", spacing));
        }
        offsets = (int[]) struct.getValue("offsets", offsets);
    }

    public final void setDigitSpacing(int spacing) {
        this.spacing = spacing;
        arrangeDigits();
    }

    public final void setDigitCount(int count) {
        // Old digits are detached using each sprite as its own key, which also destroys them.
        if (digits != null) {
            for (int index = 0; index < digits.length; index++) {
                detachChild(digits[index]);
            }
        }
        digits = null;
        // A negative count throws NegativeArraySizeException; each new digit takes the group's
        // current depth.
        digits = new ImageSprite[count];
        for (int index = 0; index < digits.length; index++) {
            digits[index] = new ImageSprite(getEngine());
            attachChild(digits[index], digits[index]);
            digits[index].setZ(getZOrder());
        }
        arrangeDigits();
    }

    public final void setValue(int value) {
        // Negative values clamp to 0 and are stored as 0.
        if (value < 0) {
            value = 0;
        }
        String text = Integer.toString(value);
        if (autoSize && digits.length != text.length()) {
            setDigitCount(text.length());
        }
        // Digits are filled from the right; unused leading places show zero
        int charIndex = text.length() - 1;
        int digitIndex = digits.length - 1;
        // For example, four places and the value 57 show 0057. With a fixed count smaller than the
        // number, the leading characters are dropped: three places show 12345 as 345, while
        // getNumber still returns 12345.
        for (; charIndex >= 0 && digitIndex >= 0; charIndex--, digitIndex--) {
            int digit = Character.getNumericValue(text.charAt(charIndex));
            DebugAssert.assertValue(digit >= 0 && digit <= 9, digit);
            digits[digitIndex].setFrame(digitImages[digit]);
        }
        for (; digitIndex >= 0; digitIndex--) {
            digits[digitIndex].setFrame(digitImages[0]);
        }
        this.value = value;
        arrangeDigits();
    }

    @Override
    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        if (digits != null) {
            for (int index = 0; index < digits.length; index++) {
                digits[index].setVisible(visible);
            }
        }
    }

    protected final void arrangeDigits() {
        if (digits == null) {
            return;
        }
        if (digits.length == 0) {
            return;
        }
        // The start point is the group's left and top, the minimum over its children, so the row
        // is laid out from where the digits already sit.
        double x = getLeft();
        double y = getTop();
        // Offsets are stored as x,y pairs, one pair per digit
        int offsetIndex = 2;
        digits[0].setPosition(x + getOffset(0), y + getOffset(1));
        for (int index = 1; index < digits.length; index++) {
            // Each step adds the spacing and the previous digit's width, e.g. spacing 2 and widths
            // of 10 put the second digit 12 and the third 24 past the start, before offsets are
            // added.
            x += spacing + digits[index - 1].getWidth();
            digits[index].setPosition(x + getOffset(offsetIndex++), y + getOffset(offsetIndex++));
        }
    }

    private final double getOffset(int index) {
        if (offsets != null && index >= 0 && index < offsets.length) {
            return offsets[index];
        }
        return 0.0;
    }
}
