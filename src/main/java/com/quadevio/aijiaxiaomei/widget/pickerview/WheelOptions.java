/*
 * Holds up to four nested option lists and shows them on four WheelViews. setPicker stores the
 * lists, shows one wheel per non-null level and fills them from the first level down through
 * refillAfter. Each wheel's change listener calls refillAfter for its level when linkage is on.
 * setCurrentItems sets the wheels in order so each later wheel has its new list before its index
 * is applied.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Up to four side-by-side wheels in the given container (a horizontal LinearLayout): the WheelViews
 * already in it, in order, plus new ones added for any of the four that are missing.
 * A level whose list is null is hidden. With linkage, each level's items are the list picked by the
 * wheels before it (options2.get(i1), options3.get(i1).get(i2), ...), and turning a wheel refills the
 * wheels after it, keeping their positions where the new lists allow.
 */
public class WheelOptions {
    private static final int LEVELS = 4;

    /**
     * Indexed by level 0 to 3; filled in the constructor and never replaced.
     */
    private final WheelView[] wheels = new WheelView[LEVELS];
    /** Screen height in pixels, set by the owner; the item text size follows it. */
    public int screenheight;

    private ArrayList<String> mOptions1Items;
    private ArrayList<ArrayList<String>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<String>>> mOptions3Items;
    private ArrayList<ArrayList<ArrayList<ArrayList<String>>>> mOptions4Items;
    private boolean linkage;

    public WheelOptions(View view) {
        ViewGroup container = (ViewGroup) view;
        int found = 0;
        // Takes the first four WheelView children in child order; other child types are skipped
        // and any extra WheelViews are ignored.
        for (int i = 0; i < container.getChildCount() && found < LEVELS; i++) {
            if (container.getChildAt(i) instanceof WheelView) {
                wheels[found++] = (WheelView) container.getChildAt(i);
            }
        }
        for (int i = found; i < LEVELS; i++) {
            wheels[i] = new WheelView(view.getContext());
            // Zero width with weight 1 gives each added wheel an equal share of the row.
            container.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int i = 0; i < LEVELS; i++) {
            final int level = i;
            // Every wheel starts hidden until setPicker shows the ones that have a list.
            wheels[i].setVisibility(View.GONE);
            wheels[i].addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Without linkage, turning a wheel changes nothing else, since the later
                    // levels always show their first sublist.
                    if (linkage) {
                        refillAfter(level);
                    }
                }
            });
        }
    }

    public void setPicker(ArrayList<String> options1Items,
                          ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items,
                          ArrayList<ArrayList<ArrayList<ArrayList<String>>>> options4Items,
                          boolean linkage) {
        this.mOptions1Items = options1Items;
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;
        this.mOptions4Items = options4Items;
        this.linkage = linkage;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                wheels[0].getResources().getDisplayMetrics());
        // The text scales with screen height but never drops below 14sp. For example, 14sp at
        // density 3 is 42px, and a 2160px screen gives 48px, so 48px is used.
        textSize = Math.max(textSize, screenheight / 45f);
        Object[] levels = {options1Items, options2Items, options3Items, options4Items};
        for (int i = 0; i < LEVELS; i++) {
            wheels[i].setTextSize(textSize);
            // Every wheel goes back to index 0 before the new lists are set, which also drops any
            // earlier setCurrentItems.
            wheels[i].setCurrentItem(0);
            wheels[i].setVisibility(levels[i] == null ? View.GONE : View.VISIBLE);
        }
        // Filling starts at level 0 and cascades, so each later wheel gets the list chosen by the
        // wheels before it.
        setItems(wheels[0], options1Items);
        refillAfter(0);
    }

    public void setLabels(String label1, String label2, String label3, String label4) {
        wheels[0].setLabel(label1);
        wheels[1].setLabel(label2);
        wheels[2].setLabel(label3);
        wheels[3].setLabel(label4);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            wheel.setCyclic(cyclic);
        }
    }

    /**
     * Selects the given index on each level in turn, refilling the later levels as it goes.
     */
    public void setCurrentItems(int option1, int option2, int option3, int option4) {
        int[] options = {option1, option2, option3, option4};
        for (int i = 0; i < LEVELS; i++) {
            wheels[i].setCurrentItem(options[i]);
            refillAfter(i);
        }
    }

    /**
     * The selected index of each of the four levels; 0 for a hidden level.
     */
    public int[] getCurrentItems() {
        int[] items = new int[LEVELS];
        for (int i = 0; i < LEVELS; i++) {
            items[i] = wheels[i].getCurrentItem();
        }
        return items;
    }

    /**
     * Gives each level after the given one the list chosen by the wheels before it (the first list of
     * each level when there is no linkage).
     */
    private void refillAfter(int level) {
        // Without linkage the indices stay 0, so every later level shows the first sublist of its
        // data. Each index is read after the previous level was refilled, so i2 and i3 come from
        // the new lists.
        int i1 = linkage ? wheels[0].getCurrentItem() : 0;
        // Only a refill from level 0 reaches wheel 1; a change on wheel 1 starts at the next
        // check.
        if (level < 1 && mOptions2Items != null) {
            setItems(wheels[1], pick(mOptions2Items, i1));
        }
        int i2 = linkage ? wheels[1].getCurrentItem() : 0;
        if (level < 2 && mOptions3Items != null) {
            setItems(wheels[2], pick(pick(mOptions3Items, i1), i2));
        }
        int i3 = linkage ? wheels[2].getCurrentItem() : 0;
        if (level < 3 && mOptions4Items != null) {
            setItems(wheels[3], pick(pick(pick(mOptions4Items, i1), i2), i3));
        }
    }

    private static <T> List<T> pick(List<? extends List<T>> lists, int index) {
        // An index past the end gives an empty list instead of throwing. For example, with only 3
        // sublists and wheel 0 at index 5, the next wheel is left empty.
        return index < lists.size() ? lists.get(index) : Collections.<T>emptyList();
    }

    private static void setItems(WheelView wheel, List<String> items) {
        // Each call creates a new adapter that wraps the given list by reference.
        wheel.setAdapter(new ArrayWheelAdapter(items));
    }

    private static class ArrayWheelAdapter implements WheelAdapter {
        private final List<String> items;

        ArrayWheelAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public int getMaximumLength() {
            // Longest item length in characters, with null items counted as 0; the result is 0 for
            // an empty list.
            int max = 0;
            for (String item : items) {
                max = Math.max(max, item == null ? 0 : item.length());
            }
            return max;
        }
    }
}
