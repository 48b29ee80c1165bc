/*
 * Opens the AppEnterPass screen and finishes at once, so this entry point never stays in the back
 * stack.
 */
package welmevan.applocker.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherAlias extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AppEnterPass.class));
        finish();
    }
}
