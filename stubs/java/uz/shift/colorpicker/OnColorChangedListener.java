// Stand-in for LineColorPicker's listener (uz.shift.colorpicker): told the colour of the cell picked.
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int c);
}
