// Stand-in for the host application's Appleseed.DocumentSizeFilter: limits a text field's length.
package Appleseed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class DocumentSizeFilter extends DocumentFilter
{
  private int m_iMax;

  public DocumentSizeFilter(int a_iMax)
  {
    m_iMax = a_iMax;
  }

  @Override
  public void insertString(FilterBypass a_bypass, int a_iOffset, String a_strText, AttributeSet a_attr)
      throws BadLocationException
  {
    replace(a_bypass, a_iOffset, 0, a_strText, a_attr);
  }

  /**
   * Refuses a change that would make the document longer than the maximum.
   */
  @Override
  public void replace(FilterBypass a_bypass, int a_iOffset, int a_iLength, String a_strText, AttributeSet a_attr)
      throws BadLocationException
  {
    int newLength = a_bypass.getDocument().getLength() - a_iLength + (a_strText == null ? 0 : a_strText.length());
    if (newLength <= m_iMax)
    {
      super.replace(a_bypass, a_iOffset, a_iLength, a_strText, a_attr);
    }
  }
}
