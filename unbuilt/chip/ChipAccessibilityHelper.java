/*
 * Describes a Chip to accessibility services as virtual views: id 0 is always listed, and id 1,
 * the close icon, is added only when the chip's state allows it.
 */
package chip;

import accessibility.NodeAction;
import accessibility.NodeInfoWrapper;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import touch.VirtualViewHelper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    @Override
    public final void collectVirtualViews(ArrayList list) {
        list.add(0);
        Rect rect = Chip.w;
        Chip chip = this.chip;
        // Id 1 is listed only if chip.c() is true, chip.e exists with closeIconVisible set, and
        // chip.h is non-null.
        if (chip.c() && chip.e != null && chip.e.closeIconVisible && chip.h != null) {
            list.add(1);
        }
    }

    @Override
    public final void populateVirtualViewNode(int virtualViewId, NodeInfoWrapper node) {
        Chip chip;
        AccessibilityNodeInfo info = node.info;
        // Every id other than 1 gets an empty description and the Chip.w bounds.
        if (virtualViewId != 1) {
            info.setContentDescription("");
            info.setBoundsInParent(Chip.w);
            return;
        }
        chip = this.chip;
        CharSequence text2 = chip.getCloseIconContentDescription();
        if (text2 != null) {
            info.setContentDescription(text2);
        } else {
            // Without a close-icon description, a string resource is formatted with the chip text,
            // or with an empty string when there is no text, and the result is trimmed.
            CharSequence chip_text = chip.getText();
            info.setContentDescription(chip.getContext()
                    .getString(2131689595, TextUtils.isEmpty(chip_text) ? "" : chip_text)
                    .trim());
        }
        info.setBoundsInParent(Chip.a(chip));
        node.addAction(NodeAction.DEFAULT_ACTION);
        info.setEnabled(chip.isEnabled());
    }
}
