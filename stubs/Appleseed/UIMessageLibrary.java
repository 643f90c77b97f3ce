// Stand-in for the host application's Appleseed.UIMessageLibrary: the host's message texts that the
// processor shows.
package Appleseed;

public class UIMessageLibrary
{
  public static String getMessage(int a_iID)
  {
    switch (a_iID)
    {
      case 828:
        return "Help";
      case 102:
        return "The two raw values are equal. Enter two different raw values.";
      case 103:
        return "The two scaled values are equal. Enter two different scaled values.";
      default:
        return "";
    }
  }
}
