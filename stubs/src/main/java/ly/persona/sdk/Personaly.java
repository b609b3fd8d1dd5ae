// Stand-in for the Persona.ly SDK: init keeps the context; the offer wall has no offers and says so in a
// Toast (no Persona server is reached).
package ly.persona.sdk;

import android.content.Context;
import android.widget.Toast;

public class Personaly {
    private static Context context;

    public static void init(Context context, String appKey, String userId) {
        Personaly.context = context;
    }

    public static void showOfferWall() {
        if (context != null)
            Toast.makeText(context, "No offers available.", Toast.LENGTH_LONG).show();
    }
}
