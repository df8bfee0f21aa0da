// Stand-in for the chyrta onboarder's activity: one page at a time, views built in code.
package com.chyrta.onboarder;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

public abstract class OnboarderActivity extends AppCompatActivity {
    private LinearLayout root;
    private ImageView image;
    private TextView title;
    private TextView description;
    private Button skip;
    private Button next;
    private Button finish;
    private View divider;
    private List<OnboarderPage> pages;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(this);
        title = new TextView(this);
        description = new TextView(this);
        divider = new View(this);
        divider.setBackgroundColor(0xFF888888);
        skip = button("Skip");
        next = button("Next");
        finish = button("Finish");
        finish.setVisibility(View.GONE);
        skip.setOnClickListener(v -> onSkipButtonPressed());
        // Pages change only through this button. The library's activity also changes pages by
        // swiping its pager.
        next.setOnClickListener(v -> show(current + 1));
        finish.setOnClickListener(v -> onFinishButtonPressed());
        root.addView(image);
        root.addView(title);
        root.addView(description);
        root.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(skip);
        root.addView(next);
        root.addView(finish);
        setContentView(root);
    }

    private Button button(String text) {
        Button b = new Button(this);
        b.setText(text);
        return b;
    }

    private void show(int index) {
        current = index;
        OnboarderPage page = pages.get(index);
        image.setImageResource(page.imageResId);
        title.setText(page.title);
        title.setTextColor(ContextCompat.getColor(this, page.titleColor));
        description.setText(page.description);
        description.setTextColor(ContextCompat.getColor(this, page.descriptionColor));
        root.setBackgroundColor(ContextCompat.getColor(this, page.backgroundColor));
        boolean last = index == pages.size() - 1;
        next.setVisibility(last ? View.GONE : View.VISIBLE);
        finish.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void setOnboardPagesReady(List<OnboarderPage> pages) {
        this.pages = pages;
        show(0);
    }

    public void setSkipButtonHidden() {
        skip.setVisibility(View.GONE);
    }

    public void setFinishButtonTitle(String text) {
        finish.setText(text);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    public void setDividerHeight(int px) {
        divider.getLayoutParams().height = px;
        divider.requestLayout();
    }

    public void onSkipButtonPressed() {
    }

    public abstract void onFinishButtonPressed();
}
