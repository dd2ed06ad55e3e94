/*
 * Reformats an EditText's text as the user types when mode is empty, and in any other mode only
 * clears the field's error. In the empty mode each change is passed through
 * CommonUtils.formatAmount, written back if it differs, and the caret is moved to the end.
 */
package com.solrinor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import sil.com.demoyoucloud.utils.ui_utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AmountTextWatcher implements TextWatcher {
  EditText editText;
  private boolean suppressed = false;
  NumberFormat formatter = new DecimalFormat("#0.00");
  private String lastText = "";
  String mode = "";

  public AmountTextWatcher(EditText editText, String mode) {
    this.editText = editText;
    this.mode = mode;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // mode must not be null, since equals is called on it.
    if (mode.equals("")) {
      String enteredString = editText.getText().toString();
      if (enteredString.isEmpty())
        return;
      String formattedString = CommonUtils.formatAmount(enteredString, 6, 2);
      // setText fires onTextChanged again, and this equality check turns that nested call into a
      // no-op once the text is stable, so the watcher does not recurse endlessly.
      if (!formattedString.equals(enteredString)) {
        editText.setText(formattedString);
        int selectionPosition = editText.getText().length();
        editText.setSelection(selectionPosition);
      }
    } else
      editText.setError(null);
  }


  @Override
  public void afterTextChanged(Editable s) {

  }
}
