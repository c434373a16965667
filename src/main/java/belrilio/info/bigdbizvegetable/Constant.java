/*
 * Shared site name and base server address used by the splash screen.
 */
package belrilio.info.bigdbizvegetable;

public class Constant {
    public static String websitename="bigdbizveg";
    public static String IP = "https://www.shop-portal.example/";

}
