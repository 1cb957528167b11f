/*
 * Subclasses get a cached last result that is pushed to observers through LiveData, plus two
 * outside-change hooks that are registered in init and removed in onCleared. init fetches the
 * context from ApplicationDelegate, so the Application's onCreate must already have run when a
 * subclass is constructed. init also calls getBroadcastIntentFilter, which a subclass overrides.
 * That call happens while the base class is being built, before the subclass's own properties are
 * initialized, so the override must not read them.
 */
package androidx.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate

/**
 * The project's own view model base: it keeps the last result and hands it to the screen through
 * [liveData], marks its content changed when [observedUri] (or a URI below it) changes, and
 * receives the local broadcasts of [getBroadcastIntentFilter]. Both are unregistered when the
 * view model is cleared.
 */
abstract class ObservedViewModel<T>(observedUri: Uri) : ViewModel() {

    /** The last delivered result. */
    var data: T? = null
        private set

    /** Set when the observed content changed since the last load. */
    var contentChanged = false

    /** When set, every load reloads, whether or not the content changed. */
    var enableReloadWhenContentChanged = false

    /** The screen observes the delivered results here. */
    val liveData = MutableLiveData<T?>()

    /**
     * A handler on the main looper makes onChange, and so onContentChanged, run on the main
     * thread.
     */
    private val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = onContentChanged()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onBroadcastReceived(context, intent)
    }

    init {
        val context = ApplicationDelegate.getContext()
        // notifyForDescendants is true, so a change notified on an item URI below observedUri also
        // marks the content changed.
        context.contentResolver.registerContentObserver(observedUri, true, contentObserver)
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, getBroadcastIntentFilter())
    }

    @UiThread
    open fun deliverResult(result: T?) {
        // data is set before liveData, so an observer that reads data sees the new result.
        // setValue must be called on the main thread, which is why the method is marked @UiThread.
        data = result
        liveData.value = result
    }

    open fun onContentChanged() {
        // Only the flag is raised; nothing is reloaded here, and this class never clears the flag
        // itself.
        contentChanged = true
    }

    open fun onBroadcastReceived(context: Context, intent: Intent) {}

    abstract fun getBroadcastIntentFilter(): IntentFilter

    override fun onCleared() {
        val context = ApplicationDelegate.getContext()
        context.contentResolver.unregisterContentObserver(contentObserver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
