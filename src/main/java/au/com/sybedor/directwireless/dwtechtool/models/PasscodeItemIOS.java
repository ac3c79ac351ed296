/*
 * Extends PasscodeItem, passing name and input to its constructor, and adds a characters string
 * that getCharacters returns unchanged.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import com.nirigo.mobile.view.passcode.models.PasscodeItem;

public class PasscodeItemIOS extends PasscodeItem {

  private String characters;

  public PasscodeItemIOS(String name, int input, String characters) {
    super(name, input);
    this.characters = characters;
  }

  public String getCharacters() {
    return characters;
  }
}
