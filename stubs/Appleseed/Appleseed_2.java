// Stand-in for the host application's Appleseed.Appleseed_2: the application's name.
package Appleseed;

public class Appleseed_2
{
  public static String getApplicationName()
  {
    return "Data Logger";
  }
}
