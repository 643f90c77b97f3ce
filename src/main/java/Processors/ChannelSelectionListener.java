package Processors;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

/**
 * Update the dialog if a different channel is selected
 */

final class ChannelSelectionListener implements ItemListener
{
    /**
     * Reference to the associated linear scaling dialog to be updated
     */
    private LinearScalingDialog dialog;

    /**
     * Constructor
     * 
     * @param p_dialog a reference to the associated dialog which needs to be
     *                 updated if another channel is selected.
     */
    ChannelSelectionListener(LinearScalingDialog p_dialog)
    {
        // The listener holds the dialog so each selection change can refresh that dialog's channel
        // components.
        dialog = p_dialog;
    }

    /**
     * Called when the user selects a different channel --- this method
     * updates the channel components of the dialog
     * @param p_evt the item event which triggered this event
     */
    public final void itemStateChanged(ItemEvent p_evt)
    {
        // The channel components are rebuilt on every item event, so both the deselect and the
        // select event of a single change trigger a refresh.
        dialog.initChannelComponents();
    }
}
