/*
 * RecyclerView adapter that shows one row per meal of a day's diet. Each string in sections is the
 * food text for the meal at the same position. That meal is labelled from the fixed MEALS list,
 * and every row uses the cached text font.
 */
package com.zalletia.diet;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class FoodListAdapter extends RecyclerView.Adapter<FoodListAdapter.ViewHolder> {
    /**
     * Positions index this array, so sections may hold at most six entries, one per label here.
     */
    private static final String[] MEALS = {"Breakfast", "First Snack", "Lunch", "Second Snack", "Dinner", "Third Snack"};
    private Context context;
    private ArrayList<String> sections;

    public FoodListAdapter(Context context, ArrayList<String> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_food, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mealText.setText(MEALS[position]);
        holder.foodText.setText(sections.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows sections, so fewer than six strings leave the later meal labels
        // unused.
        return sections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mealText, foodText;

        ViewHolder(View itemView) {
            super(itemView);
            mealText = (TextView) itemView.findViewById(R.id.txt_meal);
            foodText = (TextView) itemView.findViewById(R.id.txt_food);
            // The typeface is fetched once per holder, not on each bind.
            Typeface typeface = FontHelper.getTypeface(itemView.getContext(), FontHelper.TEXT_FONT);
            mealText.setTypeface(typeface);
            foodText.setTypeface(typeface);
        }
    }
}
