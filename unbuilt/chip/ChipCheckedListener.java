/*
 * Forwards each checked-state change of the chip's button to the listener held in chip.i_2, and
 * does nothing while that field is null.
 */
package chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (chip.i_2 != null) {
            chip.i_2.onCheckedChanged(buttonView, isChecked);
        }
    }
}
