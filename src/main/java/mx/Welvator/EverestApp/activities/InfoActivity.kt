/*
 * Screen that shows a logo, returns on its back button, and turns each tappable layout into a link
 * that opens in another app. Six layouts open a video page and one opens a support page; each
 * builds an ACTION_VIEW intent from a fixed URI, so the system chooses which installed app handles
 * it.
 */
package mx.Welvator.EverestApp.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import mx.Welvator.EverestApp.R
import org.jetbrains.anko.sdk27.coroutines.onClick

class InfoActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout has to be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_info)

        // Glide loads the logo drawable into the ImageView.
        Glide.with(this).load(R.drawable.logo_devlyn).into(findViewById<ImageView>(R.id.imageViewLogoInfo))

        findViewById<ImageView>(R.id.buttonBackInfo).onClick{
            // Behaves like the system back key, which normally finishes this screen and shows the
            // previous one.
            onBackPressed()
        }

        findViewById<ConstraintLayout>(R.id.buttonInicio).onClick{
            // Each tap builds a new intent and starts it, so repeated taps open the page again.
            val uri = Uri.parse("https://www.youtube.com/watch?v=ooPYZUZ8dGc&feature=emb_logo")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.buttonAvatar).onClick{
            val uri = Uri.parse("https://www.youtube.com/watch?v=cIJ4gpsUBwg&feature=emb_logo")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.buttonPersonal).onClick{
            val uri = Uri.parse("https://www.youtube.com/watch?v=4nRxpOz90N4&feature=emb_logo")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.buttonMano).onClick{
            val uri = Uri.parse("https://www.youtube.com/watch?v=aEwMFL2PDpU&feature=emb_logo")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.buttonMuerte).onClick{
            val uri = Uri.parse("https://www.youtube.com/watch?v=8DRvvHHNlAQ&feature=emb_logo")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.buttonHistorial).onClick{
            val uri = Uri.parse("https://www.youtube.com/watch?v=GiKXy3wsc3A&feature=emb_logo")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.buttonSoporte).onClick{
            // Same pattern as the video buttons, but the URI points to a support page.
            val uri = Uri.parse("https://support.example/contact")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

    }
}
