package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.dsview.external.nmmapi.controller.WizardController;

/**
 * This controller is used for the specific sequence in which a set of panels
 * should be presented to the user through a wizard. Some cards of the wizard
 * may only be visited in certain circumstances within the sequence. The
 * decision made here determines which card should be visited next.
 */
public class KelpiePluginWizardController extends WizardController
{

    /**
     * Called when the user selects 'Next' on the 'Second Properties' card of
     * the plugin wizard. This method will check if the 'namePrompt' property
     * of the deck form is not empty. If it is not empty, success card
     * will be shown otherwise failed card is shown.
     */
    public void executeNextOnSecondProperties()
    {
        ControllerData cd = getControllerData();
        // Default validation runs first. The card id is changed only when validation added no
        // errors, so on errors the wizard keeps its current routing.
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() == 0)
        {
            // Return success card if value field is not empty otherwise
            // return failed card
            FormData form = cd.getDeckForm();
            String val = (String) form.getPropertyValue("namePrompt");
            // A null or zero-length name routes to "failed". A name made only of spaces counts as
            // filled and goes to "success".
            if (val == null || val.length() == 0)
                cd.setCardId("failed");
            else
                cd.setCardId("success");
        }
    }
}
