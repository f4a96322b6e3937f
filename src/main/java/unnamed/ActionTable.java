package unnamed;

public final class ActionTable {
    // the action kinds that carry a text: 1 page, 4 URL, 6 call, 7 form submit, 10 SMS
    public static final boolean[] hasText = { false, true, false, false, true, false, true, true, false, false, true };
}
