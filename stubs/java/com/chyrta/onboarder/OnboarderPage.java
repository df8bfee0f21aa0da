// Stand-in for the chyrta onboarder's page: a title, a description, a picture and colour resource ids.
package com.chyrta.onboarder;

public class OnboarderPage {
    final String title;
    final String description;
    final int imageResId;
    int titleColor = android.R.color.black;
    int descriptionColor = android.R.color.black;
    int backgroundColor = android.R.color.white;

    public OnboarderPage(String title, String description, int imageResId) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
    }

    public void setTitleColor(int colorRes) {
        titleColor = colorRes;
    }

    public void setDescriptionColor(int colorRes) {
        descriptionColor = colorRes;
    }

    public void setBackgroundColor(int colorRes) {
        backgroundColor = colorRes;
    }
}
