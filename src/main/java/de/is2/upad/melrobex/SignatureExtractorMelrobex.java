package de.is2.upad.melrobex;

import de.is2.upad.logging.Log;
import de.melrobex.STPad.api.SigPadApi;
import de.melrobex.STPad.driver.signature.SIGPAD_SIGDATA_V1;

import java.lang.reflect.Method;

public class SignatureExtractorMelrobex {

    SigPadApi oPadAPI;

    public SignatureExtractorMelrobex(SigPadApi padAPI) {
        this.oPadAPI = padAPI;
    }

    /**
     * Returns null when the method cannot be found or invoked. The exception is only logged.
     */
    public SIGPAD_SIGDATA_V1[] readData() {
        try {
            // the raw signature data is only reachable through a non-public method of the pad API
            Method method = this.oPadAPI.getClass().getDeclaredMethod("a", int.class);
            method.setAccessible(true);
            return (SIGPAD_SIGDATA_V1[]) method.invoke(oPadAPI, 0);
        } catch (Exception e) {
            Log.jlog.error(e);
        }

        return null;
    }

}
