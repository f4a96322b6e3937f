package unnamed;

// An action: its kind and, for the kinds in ActionTable.hasText, its text
public final class LabelInfo {
    public byte type;
    public String value;
}
