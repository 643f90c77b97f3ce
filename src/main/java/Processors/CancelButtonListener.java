package Processors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

/**
 * Cancel the dialog if the cancel button is pressed.
 *
 * This is done by setting the boolean flag that tracks whether OK was
 * clicked to false and calling the dispose method.
 */

final class CancelButtonListener implements ActionListener
{
    /**
     * Reference to the associated dialog for which this is the cancel button
     * listener
     */
    private LinearScalingDialog dialog;

    /**
     * Constructor
     * 
     * @param p_dialog a reference to the associated dialog
     */
    CancelButtonListener(LinearScalingDialog p_dialog)
    {
        // One listener instance serves one dialog; the reference is kept so the cancel action can
        // reset the flag on that dialog.
        dialog = p_dialog;
    }

    /**
     * Reacts to the cancel button being pressed.
     *
     * @param p_evt the action event which triggered the method call
     */
    public final void actionPerformed(ActionEvent p_evt)
    {
        // cancel dialog
        dialog.i_bOKClicked = false;

        // close dialog window
        dialog.dispose();
    }
}
