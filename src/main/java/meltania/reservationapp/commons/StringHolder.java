package meltania.reservationapp.commons;

// One entry of the side menu.
public class StringHolder {
    private final String title;

    public StringHolder(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return title;
    }
}
