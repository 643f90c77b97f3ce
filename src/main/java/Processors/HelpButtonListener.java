package Processors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

/**
 * Launch the help browser when the help button is pressed.
 */

final class HelpButtonListener implements ActionListener
{
    /**
     * Reference to the associated dialog for which this is the help button
     */
    private LinearScalingDialog dialog;

    /**
     * Constructor
     * 
     * @param p_dialog a reference to the associated dialog window
     */
    HelpButtonListener(LinearScalingDialog p_dialog)
    {
        // The dialog is kept so the help page that its processor installed can be found when help
        // is requested.
        dialog = p_dialog;
    }

    /**
     * Reacts to the help button being pressed.
     *
     * @param p_evt the action event which triggered the method call
     */
    public final void actionPerformed(ActionEvent p_evt)
    {
        // The help browser is passed the page that initObject installed.
        dialog.launchHelpBrowser(dialog.linearScaling.helpPagePath);
    }

}
