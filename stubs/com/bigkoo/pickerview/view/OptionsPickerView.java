// Stand-in for Android-PickerView (com.bigkoo.pickerview): a two-level options picker; the second wheel lists the options of the first's choice.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Only two linked wheels exist here, while the library's OptionsPickerView also offers a third
 * level, so this stub always passes 0 as the third option to both listeners; the library also
 * builds it from PickerOptions via OptionsPickerBuilder, not this constructor.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener selectListener;
    private final OnOptionsSelectChangeListener changeListener;
    private final NumberPicker first;
    private final NumberPicker second;
    private List<T> options1;
    private List<List<T>> options2;
    private int option1;
    private int option2;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener changeListener, int option1, int option2,
                             int submitColor, int cancelColor) {
        super(context, false, submitColor, cancelColor, null);
        this.selectListener = selectListener;
        this.changeListener = changeListener;
        this.option1 = option1;
        this.option2 = option2;
        first = addWheel();
        second = addWheel();
        first.setOnValueChangedListener((picker, oldValue, newValue) -> select(newValue, this.option2));
        second.setOnValueChangedListener((picker, oldValue, newValue) -> select(this.option1, newValue));
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
        refresh();
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
        refresh();
    }

    private void select(int option1, int option2) {
        setSelectOptions(option1, option2);
        changeListener.onOptionsSelectChanged(this.option1, this.option2, 0);
    }

    /** A selection beyond the list is pulled back to its last item. */
    private void refresh() {
        option1 = fill(first, options1, option1);
        List<T> seconds = options2 != null && option1 < options2.size() ? options2.get(option1) : null;
        option2 = fill(second, seconds, option2);
        second.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
    }

    private static int fill(NumberPicker wheel, List<?> items, int selected) {
        int size = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(size, 1)];
        labels[0] = "";
        for (int i = 0; i < size; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        int index = Math.max(0, Math.min(selected, labels.length - 1));
        setItems(wheel, labels, index);
        return index;
    }

    @Override
    protected void onSubmit(View v) {
        selectListener.onOptionsSelect(option1, option2, 0, v);
    }
}
