/*
 * Lets the user pick one of a grid of avatar images and sends the chosen one to the server as a
 * Base64 PNG through ApiViewModel. Every image's click handler follows the same path:
 * getBitmapFromDrawable takes the view's bitmap, getBytesFromBitmap turns it into PNG bytes, and
 * cambiarAvatar encodes them, starts the request and observes cambiarAvatarLiveData. A non-null
 * response shows its message and stores the returned photo URL in preferences. A null value,
 * together with the preferences error flag, shows the shared errorResponse message or a fixed
 * fallback text, and the observer then resets both.
 */
package mx.Welvator.EverestApp.activities

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_avatar.*

import mx.Welvator.EverestApp.R
import mx.Welvator.EverestApp.api.ApiViewModel
import mx.Welvator.EverestApp.api.errorResponse
import mx.Welvator.EverestApp.models.CambiarAvatarRequest
import mx.Welvator.EverestApp.models.CambiarAvatarResponse
import mx.Welvator.EverestApp.utils.preferences

import org.jetbrains.anko.sdk27.coroutines.onClick

class AvatarActivity : AppCompatActivity() {

    /**
     * Assigned at the start of onCreate, before any click listener exists, so cambiarAvatar can
     * always dereference it once a tap arrives.
     */
    private lateinit var apiViewModel: ApiViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar)


        // Glide loads the logo drawable into imageViewLogo without blocking onCreate, and binds
        // the request to this activity's lifecycle.
        Glide.with(this)
            .load(R.drawable.logo_devlyn)
            .into(findViewById<ImageView>(R.id.imageViewLogo))

        // ViewModelProviders returns the same ApiViewModel instance for this activity across
        // configuration changes, so cambiarAvatarLiveData and any response it holds survive a
        // rotation.
        apiViewModel = ViewModelProviders.of(this)[ApiViewModel::class.java]

        // Anko's onClick runs the handler as a coroutine on the main thread; onBackPressed closes
        // this screen.
        buttonBackAvatar.onClick {
            onBackPressed()
        }

        // Each avatar listener below repeats these three steps for its own view. The view's
        // drawable must be a BitmapDrawable, or the cast in getBitmapFromDrawable throws and the
        // tap sends nothing.
        imageView6.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView6)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            // NO_WRAP keeps the Base64 text on one line with no line breaks; every 3 bytes become
            // 4 characters, so a 3000-byte PNG becomes a 4000-character string.
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView7.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView7)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView8.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView8)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView9.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView9)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView10.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView10)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView11.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView11)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView12.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView12)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView13.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView13)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView14.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView14)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView15.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView15)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView16.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView16)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView17.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView17)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView18.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView18)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView19.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView19)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView20.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView20)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView21.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView21)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView23.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView23)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView24.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView24)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView25.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView25)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView26.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView26)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView27.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView27)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView28.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView28)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView29.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView29)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView30.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView30)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView31.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView31)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView32.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView32)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

        imageView33.setOnClickListener {
            val imageView: ImageView = findViewById(R.id.imageView33)
            val bytes = getBytesFromBitmap(getBitmapFromDrawable(imageView))
            // Last avatar in the grid; it follows the same bitmap, PNG and Base64 path as the
            // others.
            cambiarAvatar(Base64.encodeToString(bytes, Base64.NO_WRAP))
        }

    }

    /**
     * Sends the encoded image with the fixed type "png", matching the format produced by
     * getBytesFromBitmap.
     */
    fun cambiarAvatar(base64: String){
        // The request starts before the observer is attached. A response that is stored first is
        // not lost, because LiveData hands its current value to an observer as soon as that
        // observer becomes active.
        apiViewModel.fetchCambiarAvatar(CambiarAvatarRequest(base64, "png"))

        // The observer is registered on every tap, after the fetch has started, and is tied to
        // this activity's lifecycle. The previous tap's observer is removed first, so the one
        // left attached also gets the answers to earlier taps that are still on their way.
        apiViewModel.cambiarAvatarLiveData.removeObservers(this)
        // The observer runs only while the activity is at least started. A null value means there
        // is no success response to show, so the else branch checks instead whether an error was
        // flagged.
        apiViewModel.cambiarAvatarLiveData.observe(this, Observer<CambiarAvatarResponse?>{ cambiarAvatarResponse ->
            // Valida ser la respuesta del cambio de avatar
            if (cambiarAvatarResponse != null) {

                val toast = Toast.makeText(
                    this, cambiarAvatarResponse.mensaje,
                    Toast.LENGTH_SHORT
                )
                toast.show()

                // The URL from the response is written to foto_perfil in preferences, so any later
                // read of that property returns the new avatar.
                preferences.foto_perfil = cambiarAvatarResponse.url_foto

                // The value is cleared so that the next observe call does not immediately replay
                // this stale response, which LiveData would otherwise deliver to the new observer.
                apiViewModel.cambiarAvatarLiveData.value = null

            } else {
                // Valida ser un error
                if (preferences.error) {
                    // The flag is cleared before the message is shown, so the error is reported
                    // only once. Later deliveries of null, such as the one caused by clearing the
                    // value after a success, or the replay when the next tap re-observes, find the
                    // flag false and do nothing.
                    preferences.error = false

                    // Valida no ser nulo el error
                    if (errorResponse?.mensaje != null){
                        // errorResponse is a mutable property defined outside this class, so
                        // Kotlin cannot smart-cast it after the check above. The non-null
                        // assertions rely on that check still holding when this line runs.
                        val mensaje = errorResponse!!.mensaje!!
                        val toast = Toast.makeText(
                            this, mensaje,
                            Toast.LENGTH_SHORT
                        )
                        toast.show()

                    } else {
                        // Used when an error was flagged but errorResponse, or its mensaje, is
                        // null.
                        val toast = Toast.makeText(
                            this, "Ha ocurrido un error, por favor intentalo de nuevo en un momento",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                    }
                    // Clearing it means a later error that arrives without its own body shows the
                    // fallback text rather than this error's message.
                    errorResponse = null
                }
            }
        })

    }

    /**
     * Returns the bitmap the drawable holds, at its decoded size rather than the size the view
     * displays it at. A drawable that is null or not a BitmapDrawable makes the cast throw.
     */
    fun getBitmapFromDrawable(imageView: ImageView): Bitmap {

        return (imageView.drawable as BitmapDrawable).bitmap
    }

    fun getBytesFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so Bitmap.compress ignores the quality value of 70. The Boolean result
        // is not checked; if compression fails, the stream stays empty and an empty string is
        // sent.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream)
        // Returns a new array holding everything written to the stream.
        return stream.toByteArray()
    }

}
