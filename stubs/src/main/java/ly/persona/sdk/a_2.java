// Stand-in for the Persona.ly SDK (obfuscated name ly.persona.sdk.a_2): init keeps the context; the offer
// wall h() has no offers and says so in a Toast (no Persona server is reached).
package ly.persona.sdk;

import android.content.Context;
import android.widget.Toast;

public class a_2 {
    private static Context context;

    // init(context, appKey, userId)
    public static void a(Context context, String appKey, String userId) {
        a_2.context = context;
    }

    // showOffers()
    public static void h() {
        if (context != null)
            Toast.makeText(context, "No offers available.", Toast.LENGTH_LONG).show();
    }
}
