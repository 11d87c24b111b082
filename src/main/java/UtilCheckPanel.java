/*
 * Checks the settings that PCNSUtilApp copies into the UtilResources statics, and doubles as the
 * please-wait panel shown while that happens. validateUserInput first requires all six values to
 * be non-blank, then checks the card address, both ports and the phrase in turn. Each failing
 * check writes the static errorMsg and errorMsg2, which the caller shows in its error dialog. The
 * panel itself only holds fixed hint labels.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class UtilCheckPanel extends JPanel {
    /**
     * Static so the caller can read the text set by the last failing check; this starting value is
     * also what validateUserInput restores before each run.
     */
    public static String errorMsg = "You must fill in all fields on the previous panel.";
    public static String errorMsg2 = "";
    JLabel hint1;
    JLabel hint2;
    JLabel hint3;
    JLabel hint4;



  static boolean validPhrase(String s) {
    boolean isValid = true;
    // Lengths 15 through 32 pass; a 14-character phrase sets the "at least 15" message, and a
    // 33-character one sets the "no more than 32" message.
    if (s.length() < 15) {
        errorMsg2 = "Phrase must contain at least 15 characters.";
        isValid = false;
    }
    if (s.length() > 32) {
        errorMsg2 = "Phrase must contain no more than 32 characters.";
        isValid = false;
    }
    if (!isValid) {
        errorMsg = "MD5 Password Phrase is invalid.";
        System.out.println(errorMsg);
    }
    return isValid;

  }
  /**
   * Both methods always return false, so neither button is enabled while this panel is shown.
   */
  public boolean isNextButtonEnabled() {
      return false;
  }
  public boolean isPreviousButtonEnabled() {
      return false;
  }
  /**
   * Constructor for the UtilCheckPanel object
   *
   */
  public UtilCheckPanel() {
          setLayout(new GridBagLayout());
          // Trailing spaces in the hint texts widen the labels, and row gaps of two match the grid
          // spacing of the input form.
          hint1 = new javax.swing.JLabel("Validating configuration information...                      ");
          hint1.setAlignmentX(RIGHT_ALIGNMENT);
          GridBagConstraints gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 4;
          gridBagConstraints.gridwidth = 5;
          gridBagConstraints.fill = gridBagConstraints.BOTH;
          gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
          add(hint1,gridBagConstraints);
          hint2 = new javax.swing.JLabel("                                  ");
          hint2.setAlignmentX(RIGHT_ALIGNMENT);
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 6;
          gridBagConstraints.gridwidth = 6;
          gridBagConstraints.fill = gridBagConstraints.BOTH;
          gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
          add(hint2,gridBagConstraints);
          hint3 = new javax.swing.JLabel("Please wait.                      ");
          hint3.setAlignmentX(RIGHT_ALIGNMENT);
          gridBagConstraints = new GridBagConstraints();
          gridBagConstraints.gridx = 0;
          gridBagConstraints.gridy = 8;
          gridBagConstraints.gridwidth = 8;
          gridBagConstraints.fill = gridBagConstraints.BOTH;
          gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
          add(hint3,gridBagConstraints);
  }

  static boolean validPort(String s) {
    boolean isValid = true;
    try {
        // parseInt rejects surrounding spaces, so " 80" fails just like "abc"; "0" and "65536"
        // parse but fall outside 1 to 65535.
        int portNum = Integer.parseInt(s);
        if (portNum < 1 || portNum > 65535) {
            isValid = false;
        }
     }
    catch (NumberFormatException ex) {
            isValid = false;
    }

    if (!isValid) {
        errorMsg =  s + " is not a valid Port Number.";
        errorMsg2 = "Please re-enter a valid Port Number.";
        System.out.println(errorMsg);
        System.out.println(errorMsg2);
    }

    return isValid;

  }

  static boolean fieldFilledIn(String s) {

    // An all-whitespace value counts as empty; a null value would throw NullPointerException from
    // trim.
    if (s.trim().length() <= 0) {
        return false;
    } else {
        return true;
    }

  }

  public static boolean validateUserInput() {
    boolean isValid = false;
    // Messages are reset first so a pass leaves no stale text and a blank field leaves the "fill
    // in all fields" message.
    errorMsg = "You must fill in all fields on the previous panel.";
    errorMsg2 = "";
    if (allFieldsFilledIn()){
        if (validateDefaultFields()) {
            isValid = true;
        }
    }
    return isValid;
  }

  /**
   * The user name and password get only this non-blank check; validateDefaultFields does not
   * examine them.
   */
  static boolean allFieldsFilledIn() {
    // We're not analyzing yet, just verifying fields are filled in.
    return     fieldFilledIn(UtilResources.CardIPFieldValue)
         && fieldFilledIn(UtilResources.CardPortNumDefaultValue)
         && fieldFilledIn(UtilResources.PowerChutePortNumDefaultValue)
         && fieldFilledIn(UtilResources.UserNameFieldDefault)
         && fieldFilledIn(UtilResources.PasswordFieldDefault)
         && fieldFilledIn(UtilResources.SecurityPhraseFieldDefault);
  }
  /**
   * Gets the name attribute of the UtilCheckPanel object
   *
   *
   * @return   The name value
   */
  public String getName() {

    // Overrides Component.getName with a constant, ignoring any name set through setName.
    return "UtilCheckPanel";
  }



  static boolean validateDefaultFields() {
    boolean isValid = true;

    // The && chain stops at the first failing check, so errorMsg describes that one only; a bad
    // card address hides a bad port.
    if (!(validIP(UtilResources.CardIPFieldValue)
      && validPort(UtilResources.CardPortNumDefaultValue)
      && validPhrase(UtilResources.SecurityPhraseFieldDefault)
      && validPort(UtilResources.PowerChutePortNumDefaultValue))
    ) {
        isValid = false;
    }
    return isValid;
  }

  static boolean validIP(String s) {
    boolean isValid = true;

    try {
    // getByName accepts an address literal or a host name that resolves, so this may wait on a
    // name lookup; only UnknownHostException marks the input invalid.
    InetAddress.getByName(s);
      }
        catch (UnknownHostException ex) {
        errorMsg =  s + " is not a valid IP address or Host name.";
        errorMsg2 = "Please re-enter a valid IP address or Host Name.";
        System.out.println(errorMsg);
        System.out.println(errorMsg2);
        isValid = false;
      }
    return isValid;
  }
}
