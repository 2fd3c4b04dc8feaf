/*
 * Radio button that, when it newly becomes checked, walks up through its ancestors to the nearest
 * CustomRadioGroup and tells that group, so buttons can sit inside nested layouts within the
 * group.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RadioButton;

/**
 * 类描述：放在 CustomRadioGroup 中的单选按钮，选中时通知所在的组
 */
public class CustomRadioButton extends RadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // changed is read before super updates the state, so checking an already checked button or
        // unchecking sends nothing; this also keeps the group's uncheck pass from calling back
        // into the group.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && checked) {
            ViewParent parent = getParent();
            while (parent != null && !(parent instanceof CustomRadioGroup)) {
                parent = parent.getParent();
            }
            if (parent != null)
                ((CustomRadioGroup) parent).onButtonChecked(this);
        }
    }
}
