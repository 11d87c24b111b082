/*
 * A Swing form for editing the connection settings kept in m11.cfg. main first loads the file
 * through UtilResources.ReadConfigFile, copies it to m11.bak, then builds the input panel, whose
 * fields start from UtilResources' static values, and shows it in a frame. Save copies the field
 * text back into those statics and swaps in the UtilCheckPanel. It then builds a worker whose
 * construct step validates through UtilCheckPanel and whose finished step either reports
 * UtilCheckPanel's messages or writes the file through UtilResources.changeConfigData. The frame,
 * both panels and validInput are static, so the listeners and SwitchPanels share them.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PCNSUtilApp extends JPanel {
  /**
   * Assigned once in main; the listeners and SwitchPanels reach the frame and both panels through
   * these statics rather than through instance references.
   */
  static Frame PCNSUtilFrame;
  static PCNSUtilApp InputPanel;
  static UtilCheckPanel CheckPanel;
  /**
   * Written by the worker's construct step and read by its finished step, so it carries the
   * validation outcome between the two.
   */
  static boolean validInput;
    /**
     * The widgets saveListener reads when Save is pressed; they exist only after the constructor
     * has run.
     */
    JTextField cardIP;
    JTextField cardPort;
    JTextField httpPort;
    JTextField username;
    JPasswordField password;
    JPasswordField MD5phrase;
    JLabel hint;
    private JButton cancelButton;
    private JButton saveButton;
  /**
   * Constructor for the PCNSUtilApp object
   */
  public PCNSUtilApp() {
    // Labels sit in column 0 and their fields in column 6; each row pair starts at gridy 0, 2, 4,
    // 6, 8 and 10 because every field spans two grid rows, and the buttons share row 12.
    setLayout(new GridBagLayout());
    JLabel cardIPLabel = new JLabel();
    cardIPLabel.setText("Management Card IP:");
    cardIPLabel.setAlignmentX(RIGHT_ALIGNMENT);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(30, 40, 0, 0);
        add(cardIPLabel, gridBagConstraints);
    // Initial text comes from the UtilResources statics, so ReadConfigFile must run before this
    // constructor or the form shows whatever those statics held.
    cardIP = new JTextField(UtilResources.CardIPFieldValue);
        gridBagConstraints = new GridBagConstraints();
        // gridwidth and gridheight of 2 let the field cover both grid rows of its pair, which is
        // why the next label starts two rows lower.
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        // ipadx adds 126 pixels to the field's preferred width so addresses fit without resizing
        // the frame.
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new java.awt.Insets(30, 7, 0, 0);
        add(cardIP, gridBagConstraints);
    JLabel cardPortLabel = new JLabel();
    cardPortLabel.setText("Management Card Port #:");
    cardPortLabel.setAlignmentY(BOTTOM_ALIGNMENT);
    cardPortLabel.setAlignmentX(RIGHT_ALIGNMENT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        add(cardPortLabel, gridBagConstraints);
    cardPort = new JTextField(UtilResources.CardPortNumDefaultValue);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(cardPort, gridBagConstraints);
    JLabel httpPortLabel = new JLabel();
    httpPortLabel.setText("PowerChute HTTP Port #:");
    httpPortLabel.setAlignmentX(RIGHT_ALIGNMENT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        add(httpPortLabel, gridBagConstraints);
    httpPort = new JTextField(UtilResources.PowerChutePortNumDefaultValue);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(httpPort, gridBagConstraints);
    JLabel userNameLabel = new JLabel();
    userNameLabel.setText("Administrator User Name:");
    userNameLabel.setAlignmentX(RIGHT_ALIGNMENT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        add(userNameLabel, gridBagConstraints);
    username = new JTextField(UtilResources.UserNameFieldDefault);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(username, gridBagConstraints);
    JLabel passwordLabel = new JLabel();
    passwordLabel.setText("Administrator Password:");
    passwordLabel.setAlignmentX(RIGHT_ALIGNMENT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        add(passwordLabel, gridBagConstraints);
    // JPasswordField masks the typed characters; the initial value is the decoded password from
    // the config file.
    password = new JPasswordField(UtilResources.PasswordFieldDefault);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(password, gridBagConstraints);
    JLabel MD5PhraseLabel = new JLabel();
    MD5PhraseLabel.setText("Authentication Phrase:");
    MD5PhraseLabel.setAlignmentX(RIGHT_ALIGNMENT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 40, 0, 0);
        add(MD5PhraseLabel, gridBagConstraints);
    // The phrase is masked like the password; its length is later checked by
    // UtilCheckPanel.validPhrase.
    MD5phrase = new JPasswordField(UtilResources.SecurityPhraseFieldDefault);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 126;
        gridBagConstraints.ipady = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 0, 0);
        add(MD5phrase, gridBagConstraints);
    // Exit ends the process at once through cancelListener, so any edits not yet saved are
    // discarded.
    cancelButton = new JButton("Exit");
    cancelButton.addActionListener(new PCNSUtilApp.cancelListener());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 7, 0, 0);
        add(cancelButton, gridBagConstraints);
    saveButton = new JButton("Save");
    // saveListener drives validation and writing; the button has no other handler.
    saveButton.addActionListener(new PCNSUtilApp.saveListener());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = gridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 10, 0, 0);
        add(saveButton, gridBagConstraints);
    }

  public static void main(String[] args) {
        // Both names are relative, so the file is read from and backed up in the current working
        // directory.
        String configFileName = "m11.cfg";
        String bakFile = "m11.bak";
        try {
            File configFile = new File(configFileName);
            // The file is read before the copy, so if reading fails the process exits before
            // m11.bak is touched and an earlier backup survives.
            UtilResources.ReadConfigFile(configFileName);
            // REPLACE_EXISTING overwrites the previous backup on every successful launch.
            java.nio.file.Files.copy(configFile.toPath(), new File(bakFile).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e){
            // Reached when the file is missing or unreadable; both catch branches print the error
            // and exit with status 0.
            System.out.println(e.toString());
            System.exit(0);
        }
        catch (Exception e) {
            // Catches the remaining failures from ReadConfigFile, such as an expected key absent
            // from the table (a null lookup) or an entry of the wrong type.
            System.out.println("Configuration Utility Error: " + e);
            System.exit(0);
        }

        // Built only after the config values are loaded, so the fields show the stored settings.
        InputPanel = new PCNSUtilApp();
        CheckPanel = new UtilCheckPanel();
        PCNSUtilFrame = new Frame("PowerChute Configuration Utility");
        // Closing the window ends the process, just as the Exit button does.
        PCNSUtilFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        PCNSUtilFrame.add(InputPanel);
        // The fixed 460 by 300 size is what the insets and padding in the constructor were laid
        // out against.
        PCNSUtilFrame.setSize(460, 300);
        PCNSUtilFrame.show();
  }


  /**
   * A convenience method to switch panels.
   *
   * @param inPanel displayed panel
   * @param outPanel hidden panel
   */

  static void SwitchPanels(JPanel inPanel, JPanel outPanel) {
        // The frame keeps one panel at a time: removing outPanel first means adding inPanel puts
        // it in that panel's place, and the tree update plus repaint make the swap visible.
        PCNSUtilFrame.remove(outPanel);
        PCNSUtilFrame.add(inPanel);
        SwingUtilities.updateComponentTreeUI(PCNSUtilFrame);
        PCNSUtilFrame.show();
        PCNSUtilFrame.repaint();
  }


  class cancelListener implements ActionListener {

      public void actionPerformed(ActionEvent e) {
          System.exit(0);
      }
  }

  class saveListener implements ActionListener {

      /**
       * The widget text is copied into UtilResources first because UtilCheckPanel validates, and
       * changeConfigData writes, those statics rather than the widgets.
       */
      public void actionPerformed(ActionEvent e) {
          UtilResources.CardIPFieldValue = cardIP.getText();
          UtilResources.CardPortNumDefaultValue = cardPort.getText();
          UtilResources.PowerChutePortNumDefaultValue = httpPort.getText();
          // The phrase is copied before the user name and password, but the order of these
          // assignments has no effect on validation.
          UtilResources.SecurityPhraseFieldDefault = MD5phrase.getText();
          UtilResources.UserNameFieldDefault = username.getText();
          UtilResources.PasswordFieldDefault = password.getText();
          // The check panel with its please-wait text replaces the form while validation is
          // pending.
          SwitchPanels(CheckPanel, InputPanel);
          // Validate all of the user input fields and pop dialog if data is invalid.
          SwingWorker worker = new SwingWorker() {
              public Object construct() {
                  // Reset before each run so the outcome of an earlier Save cannot carry over into
                  // this one.
                  validInput = false;
                  try {
                      // validateUserInput also sets UtilCheckPanel.errorMsg and errorMsg2, which
                      // finished displays on failure.
                      if (UtilCheckPanel.validateUserInput()) {
                          validInput = true;
                      }
                  }
                  catch (Exception ex) {
                      // Any exception during validation only prints these lines; validInput stays
                      // false, so finished shows the error dialog.
                      String errorMsg = " is not a valid IP address or Host name.";
                      System.out.println("StringWorker:" + errorMsg);
                      String retryMsg = "Please re-enter a valid IP address or Host Name." ;
                      System.out.println("StringWorker:" + retryMsg);
                  }
                  return cardIP;
              }

              public void finished() {
                  // The two messages come from the last validation; for a card port of "0" they
                  // read "0 is not a valid Port Number." and "Please re-enter a valid Port
                  // Number.".
                  String[] errormsgs = new String[] {UtilCheckPanel.errorMsg, UtilCheckPanel.errorMsg2};
                  if (!validInput) {
                      // Passing an array makes the dialog show each message on its own line; the
                      // null title leaves the dialog's title text blank.
                      JOptionPane.showMessageDialog(PCNSUtilFrame, errormsgs, null, JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Write the configuration settings back out.
                        try {
                            // Only validated input reaches the writer, which also converts the
                            // port texts to Integer.
                            UtilResources.changeConfigData();
                            JOptionPane.showMessageDialog(PCNSUtilFrame, "Configuration settings have beed saved.", "Configuration Saved", JOptionPane.INFORMATION_MESSAGE);
                        }
                        catch(Exception ex) {
                            // A failed write prints the error and exits, leaving the form
                            // unreachable.
                            System.out.println("Configuration Utility Error: " + ex);
                            System.exit(0);
                        }
                    }
               // Runs after either dialog, restoring the input form with the user's edits still in
               // its fields.
               SwitchPanels(InputPanel, CheckPanel);
              }
           };
      }
  }

}
