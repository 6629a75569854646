package i3;

/** Stand-in for a shrunk installation-token result, used only by data/TypedHolder. */
public class b_2 {
    public b_2(String token, Long tokenExpirationTimestamp, e_2 responseCode) {
    }
}
