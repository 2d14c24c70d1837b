/**
 * Groups an anchor, a space separator, a sized input field and an index starting at zero.
 */
final class TextCursor {

  Anchor anchor = new Anchor();
  char separator = ' ';
  InputField letterField = new
    InputField
    (Atlas.inputFieldSize);
  int index = 0;

  public TextCursor() {
  }

}
