// Stand-in for android-form-edittext's FormEditText: an EditText checked by the validators added to it.
package com.andreabaccega.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;

import java.util.ArrayList;

public class FormEditText extends EditText {
    private final ArrayList<Validator> validators = new ArrayList<Validator>();

    /**
     * XML validator attributes are ignored here; the library's FormEditText builds its tests from
     * them.
     */
    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    /** True when every validator passes; otherwise the first failing one's message is set as the field's error. */
    public boolean testValidity() {
        for (Validator validator : validators) {
            if (!validator.isValid(this)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        return true;
    }
}
