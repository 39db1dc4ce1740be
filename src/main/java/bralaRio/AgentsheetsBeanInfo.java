/*
 * Supplies JavaBeans introspection data for a bean. The constructor calls the overridable
 * registerDefaults hook, where a subclass registers properties and no-argument methods by class
 * name. Each one is resolved through reflection into a descriptor and collected in two Vectors.
 * getPropertyDescriptors and getMethodDescriptors copy those Vectors into arrays. getIcon serves
 * either an icon the subclass registered or fixed default images.
 */
package bralaRio;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Vector;

public class AgentsheetsBeanInfo extends SimpleBeanInfo {
    private Vector propertyDescriptors = new Vector();
    private Vector methodDescriptors = new Vector();
    /**
     * Sentinel for getIcon: while iconName still equals it, the fixed per-size default images are
     * used.
     */
    private static String DEFAULT_ICON_NAME="bralaRio/ASIcon.gif";
    private String iconName=DEFAULT_ICON_NAME;


    /**
     * The hook runs inside the superclass constructor, before any subclass field initializers, so
     * a subclass's registrations must not depend on its own fields.
     */
    public AgentsheetsBeanInfo() {
        registerDefaults();
    }
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] pds = new PropertyDescriptor[propertyDescriptors.size()];
        for (int i=0; i < propertyDescriptors.size(); i++) {
            pds[i] = (PropertyDescriptor)propertyDescriptors.elementAt(i);
        }
        // When nothing was registered the result is null rather than an empty array. Under the
        // BeanInfo contract null means the Introspector should analyse the class itself, while an
        // empty array would hide every property.
        if (propertyDescriptors.size() == 0) pds = null;
        return pds;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        MethodDescriptor[] mds = new MethodDescriptor[methodDescriptors.size()];
        for (int i=0; i < methodDescriptors.size(); i++) {
            mds[i] = (MethodDescriptor)methodDescriptors.elementAt(i);
        }
        // Same null-on-empty rule as for properties, here applied to methods.
        if (methodDescriptors.size() == 0) mds = null;
        return mds;
    }

    public Image getIcon(int iconKind) {
        // an icon that a subclass registered stands for both colour icons
        if (!iconName.equals(DEFAULT_ICON_NAME) &&
            (iconKind == BeanInfo.ICON_COLOR_16x16 || iconKind == BeanInfo.ICON_COLOR_32x32)) {
            return loadImage(iconName);
        }
        // Default path: the two colour sizes get fixed images, and monochrome kinds get null,
        // meaning no icon.
        if (iconKind == BeanInfo.ICON_COLOR_16x16) {
            return loadImage("bralaRio/agent-icon16.gif");
        }
        if (iconKind == BeanInfo.ICON_COLOR_32x32) {
            return loadImage("bralaRio/agent-icon32.gif");
        }
        return null;
    }

    protected void registerPropertyDescriptor(String classname, String property) {
        registerPropertyDescriptor(classname, property, true);
    }

    /**
     * The class is resolved by name and PropertyDescriptor finds its accessors. bound decides
     * whether the property is marked as firing change events. On failure a message is printed and
     * the property is skipped, so the list only holds descriptors that resolved.
     */
    protected void registerPropertyDescriptor(String classname, String property, 
                                              boolean bound) {
        PropertyDescriptor pd=null;
        Class beanClass=null;
        try {
            beanClass = Class.forName(classname);
            // This constructor looks for is/get and set accessors built from the capitalized
            // property name; if either is missing it throws IntrospectionException.
            pd = new PropertyDescriptor(property, beanClass);
            pd.setBound(bound);
            propertyDescriptors.addElement(pd);
        }
        catch (IntrospectionException ex) {
            System.err.println("PropertyDescriptor couldn't be created for property: "+
                               property);
            System.err.println(ex.getMessage());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses; the constructor calls it once.
     */
    protected void registerDefaults() {
    }

    protected void registerMethodDescriptor(String classname, String method) {
        Method m = null;
        try {
            Class klass = Class.forName(classname);
            // A null parameter-type array selects the public method with no parameters, so only
            // no-argument methods can be registered.
            m = klass.getMethod(method, null);
            methodDescriptors.addElement(new MethodDescriptor(m));
        }
        catch (Exception e) {
            System.err.println("MethodDescriptor couldn't be created for method: "+
                               method);
            System.err.println(e);
        }
    }


    /**
     * Any name other than the default makes getIcon load this resource for both colour sizes.
     */
    public void registerIcon(String iconName) {
        this.iconName=iconName;
    }

}
