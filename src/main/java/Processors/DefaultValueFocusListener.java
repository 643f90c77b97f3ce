package Processors;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

/**
 * Intercept focus events of the scaled units input so that if it is left
 * empty, the default units are filled in.
 */

final class DefaultValueFocusListener extends FocusAdapter
{
    /**
     * Reference to the associated dialog
     */
    private LinearScalingDialog dialog;

    /**
     * Constructor
     *
     * @param p_dialog a reference to the associated dialog window
     */
    DefaultValueFocusListener(LinearScalingDialog p_dialog)
    {
        // The dialog reference gives access to the units input and the default units it falls back
        // to.
        dialog = p_dialog;
    }

    /**
     * Checks when the scaled units input lost focus if no text has been
     * entered and if so, fill in the default units.
     * @param p_evt the focus event
     */
    @Override
    public final void focusLost(FocusEvent p_evt)
    {
        // Only a completely empty field is replaced; text made of spaces counts as entered and is
        // kept as it is.
        if (dialog.scaledUnitsInput.getText().equals(""))
        {
            // Refilling on focus loss means the scaled units field is not left blank once the user
            // moves to another input.
            dialog.scaledUnitsInput.setText(dialog.defaultUnits);
        }
    }

}
