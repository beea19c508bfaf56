/*
 * Stand-in for the maker's cross-promotion ad library (not served): one sponsored app of the grid.
 */
package common.moreapp.model;

public class SponsorAdItem {
    private String title;

    public SponsorAdItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
