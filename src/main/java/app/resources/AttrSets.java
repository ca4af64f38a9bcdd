package app.resources;

import com.ixrirel.judicialcontacts.R;

/**
 * 自定义控件读取的属性集合
 */
public class AttrSets {
    /** IconCenterEditText: index 0 is the boolean iconCentered. */
    public static final int[] iconCenterEditText = {R.attr.iconCentered};
}
