import jp.obtenor.app.kanahei.money.R;

/** Reads resource ids the way the app's code does and prints each with its id in hex. */
public class Example {
    public static void main(String[] args) {
        print("R.layout.activity_top", R.layout.activity_top);
        print("R.string.app_name", R.string.app_name);
        print("R.id.amount", R.id.amount);
        print("R.styleable.CustomTextView[R.styleable.CustomTextView_font]",
                R.styleable.CustomTextView[R.styleable.CustomTextView_font]);
    }

    private static void print(String name, int id) {
        System.out.printf("%s = 0x%08x%n", name, id);
    }
}
