/*
 * Provides two constant attribute id arrays that are filled once when the class loads. The
 * seven-entry array is assembled element by element and the two-entry array inline.
 */
package resources;

// Styleable attribute id sets.
public abstract class ResourceAttrIds {
    public static final int[] colorAttrs;
    public static final int[] widgetAttrs;

    static {
        // Each id's position in the array follows this assignment order.
        int[] attrs = new int[7];
        attrs[0] = 16842931;
        attrs[1] = 2130903635;
        attrs[2] = 2130903636;
        attrs[3] = 2130903637;
        attrs[4] = 2130903682;
        attrs[5] = 2130903691;
        attrs[6] = 2130903692;
        colorAttrs = attrs;
        widgetAttrs = new int[]{2130903623, 2130903992};
    }
}
