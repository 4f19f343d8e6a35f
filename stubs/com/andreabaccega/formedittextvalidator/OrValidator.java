// Stand-in for android-form-edittext's OrValidator: valid when any of its validators is.
package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

public class OrValidator extends Validator {
    private final Validator[] validators;

    public OrValidator(String errorMessage, Validator... validators) {
        super(errorMessage);
        this.validators = validators;
    }

    @Override
    public boolean isValid(EditText et) {
        for (Validator validator : validators) {
            if (validator.isValid(et))
                return true;
        }
        return false;
    }
}
