/*
 * Starts, stops and talks to a bound speech recognition service for one view. It also manages that
 * view's list of paragraphs. initSTT(true) runs initServiceSpeech. That method checks the
 * installed package, permissions, connectivity and a Wi-Fi-only setting, then either shows a
 * dialog or binds ServiceSpeech. When the connection completes, onServiceConnected builds the
 * outgoing Messenger and registers the injected Handler as the reply target. It then sets mIsBound
 * and sends the start-listening command. The mIsBound flag is shared by
 * sendMessageToServiceSpeech, stopSpeechToText and onDestroy: commands are sent and unbinding
 * happens only while it is true.
 */
package es.ua.abilityconnect.presenter.presenter

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.widget.EditText

import es.ua.abilityconnect.R
import es.ua.abilityconnect.di.DaggerToApplication
import es.ua.abilityconnect.di.modules.ModuleSpeechRecognizerPresenter
import es.ua.abilityconnect.di.subcomponents.ComponentSpeechRecognizerPresenter
import es.ua.abilityconnect.model.services.ServiceSpeech
import es.ua.abilityconnect.model.utils.Constants
import es.ua.abilityconnect.model.utils.Utils
import es.ua.abilityconnect.presenter.interfaces.IPresenterSpeechRecognizer
import es.ua.abilityconnect.view.interfaces.ISpeechRecognizerView

import java.lang.ref.WeakReference

import javax.inject.Inject

class PresenterSpeechRecognizer(val context: Context, weak: WeakReference<ISpeechRecognizerView>) : IPresenterSpeechRecognizer {
    private val TAG = "SpeechPresenter"
    /**
     * The view is taken from the weak reference once, at construction, and kept as a strong
     * reference; the !! throws if the reference is already cleared.
     */
    private var view: ISpeechRecognizerView = weak.get()!!
    /**
     * Filled in by component.inject in the init block; it becomes the receiving end for replies
     * from the service.
     */
    @Inject
    lateinit var incomingHandler: Handler
    /**
     * Assigned only in onServiceConnected, so reading it before the first connection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mMensajeroReceptor: Messenger
    private var servicio: ServiceSpeech?=null
    /**
     * Wraps the service's messenger binder; stays null until a connection has completed.
     */
    private var mensajeroEmisor: Messenger? = null
    /**
     * Becomes true only when onServiceConnected finishes, not when bindService is called, so
     * commands sent while binding is pending are dropped.
     */
    private var mIsBound=false
    private var mNoSave=false

    /**
     * The module receives view and this, so view must already be assigned; Kotlin runs
     * initializers in declaration order, which places view before this lazy value and the init
     * block.
     */
    val component: ComponentSpeechRecognizerPresenter by lazy {
        (context.applicationContext as DaggerToApplication).component.plus(ModuleSpeechRecognizerPresenter(context, view, this))
    }
    init {
        component.inject(this)
    }

    private val mServiceConn = object : ServiceConnection {
        // Each step has its own try block, so a failure in one step is printed and the next step
        // still runs.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mMensajeroReceptor = Messenger(incomingHandler)

            try {
                servicio = (service as ServiceSpeech.MiBinder).service
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                mensajeroEmisor = Messenger(servicio!!.getMessengerBinder())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // replyTo tells the service which Messenger to send its results to; they arrive on
                // incomingHandler.
                val msg = Message.obtain(null, Constants.MSG_REGISTER_CLIENT)
                msg.replyTo = mMensajeroReceptor
                mensajeroEmisor!!.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

            // Set before the start command, because sendMessageToServiceSpeech sends nothing while
            // mIsBound is false.
            mIsBound = true
            view.startSpeech()
            sendMessageToServiceSpeech(Constants.MSG_RECOGNIZER_START_LISTENING)
        }

        // Android calls this when the service connection is lost, not after unbindService, so
        // stopSpeechToText and onDestroy reset the flag themselves.
        override fun onServiceDisconnected(className: ComponentName) {
            mIsBound = false
            view.stopSpeech()
        }
    }

    override fun isBound()=mIsBound

    /**
     * true starts the whole check-and-bind sequence; false unbinds only if currently bound.
     */
    override fun initSTT(init:Boolean) {
        if(init){
            initServiceSpeech()
        }else{
            stopSpeechToText()
        }
    }

    /**
     * Decision order: package installed, then permissions, then online, then mobile versus Wi-Fi.
     * For example, online on mobile data with the Wi-Fi-only setting on and no earlier consent
     * shows the warning dialog. If the device is online but neither mobile nor Wi-Fi is reported,
     * no branch runs and nothing is bound.
     */
    override fun initServiceSpeech() {
        //comprobar si tiene Google App instalada
        if(Utils.isAppInstalled(Constants.PACKAGE_NAME_GOOGLE_APP,context.packageManager)){
            if(view.checkPermissions()){
                val mPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                if(Utils.isOnline(context)){
                    if(Utils.isConnectedMobile(context)){
                        val wifiOnly = mPrefs
                                .getBoolean(Constants.key_settings_wifi,
                                        Constants.default_settings_wifi)
                        // getContinueMobileData holds the user's earlier choice; the continue
                        // button sets it to true, so later calls bind without asking again.
                        if(!view.getContinueMobileData() && wifiOnly){
                            view.showAlertDialog(
                                    context.getString(R.string.title_warning_mobile_data),
                                    context.getString(R.string.message_warning_mobile_data),
                                    context.getString(R.string.cont),
                                    object : DialogInterface.OnClickListener {
                                        // Continue: records consent, then binds. Listening starts
                                        // from onServiceConnected, not from here.
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            view.startSpeech()
                                            view.setContinueMobileData(true)

                                            val intent = Intent(context, ServiceSpeech::class.java)
                                            context.bindService(intent, mServiceConn,
                                                    Context.BIND_AUTO_CREATE)
                                        }
                                    },
                                    context.getString(R.string.connect_wifi),
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            val wifiSettingsIntent = Intent(
                                                    android.provider.Settings.ACTION_WIFI_SETTINGS)
                                            // The two flags are separate bits, so adding them
                                            // gives the same value as combining them with or.
                                            wifiSettingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK +
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            ContextCompat.startActivity(context, wifiSettingsIntent,null)
                                            view.stopSpeech()
                                        }
                                    }, context.getString(R.string.download_language),
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, i: Int) {
                                            // This third button opens the speech recognition
                                            // settings and neither binds nor stops the view.
                                            Utils.openSpeechRecognitionSettings(context)
                                        }
                                    }, true, object : DialogInterface.OnCancelListener {
                                override fun onCancel(dialog: DialogInterface) {
                                    view.stopSpeech()
                                }
                            })
                        }else{
                            // Mobile data is allowed here, either because the Wi-Fi-only setting
                            // is off or because the user already agreed, so binding starts with no
                            // dialog.
                            view.startSpeech()
                            val intent = Intent(context, ServiceSpeech::class.java)
                            context.bindService(intent, mServiceConn,
                                    Context.BIND_AUTO_CREATE)
                        }
                    }else if(Utils.isConnectedWifi(context)){
                        view.startSpeech()
                        val intent = Intent(context, ServiceSpeech::class.java)
                        context.bindService(intent, mServiceConn,
                                Context.BIND_AUTO_CREATE)
                    }
                }else
                    view.showAlertDialog(
                            context.getString(R.string.title_no_internet_connection),
                            context.getString(R.string.message_no_internet_connection),
                            context.getString(R.string.continue_offline),
                            object : DialogInterface.OnClickListener {
                                // Offline choice: binds the service anyway and leaves any offline
                                // behaviour to the recognizer.
                                override fun onClick(di: DialogInterface, i: Int) {
                                    val intent = Intent(context, ServiceSpeech::class.java)
                                    context.bindService(intent, mServiceConn,
                                            Context.BIND_AUTO_CREATE)
                                    view.startSpeech()
                                }
                            },
                            context.getString(R.string.connect_wifi),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface, i: Int) {
                                    val wifiSettingsIntent = Intent(
                                            android.provider.Settings.ACTION_WIFI_SETTINGS)
                                    wifiSettingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK +
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    ContextCompat.startActivity(context, wifiSettingsIntent,null)
                                    view.stopSpeech()
                                }
                            }, context.getString(R.string.download_language),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, i: Int) {
                                    Utils.openSpeechRecognitionSettings(context)
                                }
                            }, true, object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            view.stopSpeech()
                        }
                    })
            }
        }else{
            // Without the required package, the view is stopped and the user is offered the
            // download dialog instead of binding.
            Utils.printLog(TAG,"Paquete ${Constants.PACKAGE_NAME_GOOGLE_APP} no instalado o activo")
            showDialogDownloadGoogleApp()
            view.stopSpeech()
        }
    }

    /**
     * The destroy command is sent before unbinding, because sending needs mIsBound still true and
     * the messenger still connected. The view is not touched while its activity is finishing.
     */
    override fun stopSpeechToText() {
        if(mIsBound){
            sendMessageToServiceSpeech(Constants.MSG_RECOGNIZER_DESTROY)
            context.unbindService(mServiceConn)
            mIsBound = false

            if(!view.isActivityFinishing()){
                view.stopSpeech()
            }
        }
    }

    /**
     * When not bound the call does nothing, and mensajeroEmisor is non-null only after a
     * connection has completed.
     */
    override fun sendMessageToServiceSpeech(id: Int) {
        if (mIsBound) {
            try {
                mensajeroEmisor!!.send(Message.obtain(null, id))
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * null is passed for the third button's label and listener, so this dialog offers only
     * download and cancel; both cancel and dismissal stop the view.
     */
    override fun showDialogDownloadGoogleApp(){
        view.showAlertDialog(
                context.getString(R.string.title_install_google_app),
                context.getString(R.string.message_install_google_app),
                context.getString(R.string.download),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        Utils.openAppInPlayStore(Constants.PACKAGE_NAME_GOOGLE_APP,context)
                    }
                },
                context.getString(R.string.cancelar),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        view.stopSpeech()
                    }
                }, null, null, true,
                object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        view.stopSpeech()
                    }
                })
    }

    /**
     * Clears both the displayed paragraph views and the backing list. removeAll with the list
     * itself empties it. The index is reset to -1 before a new empty paragraph is created, then
     * binding starts again.
     */
    override fun restartRecognitionSpeech() {
        view.getListParagraphsView().removeAllViews()
        view.getListParagraphs().removeAll(view.getListParagraphs())
        view.setCurrentParagraphIndex(-1)
        view.createNewParagraph(null)
        initSTT(true)
    }

    /**
     * Each child of the paragraph container must be an EditText, or the cast throws. Example:
     * three children give maps with numorder 0.0, 1.0 and 2.0, each with the child's text as
     * content.
     */
    override fun getListMapParagraphs(): ArrayList<Map<String, Any>> {
        val list = ArrayList<Map<String, Any>>()
        for (i in 0 until view.getListParagraphsView().childCount) {
            val mapa = HashMap<String, Any>()
            mapa["numorder"] = i.toDouble()
            mapa["content"] = (view.getListParagraphsView().getChildAt(i) as EditText).text.toString()
            list.add(mapa)
        }
        return list
    }

    /**
     * Replaces only the first character, for example "hola" becomes "Hola"; empty input returns an
     * empty string.
     */
    override fun firstCharToUpperCase(text: String):String {
        if (text.isNotEmpty()) {
            return text.replaceRange(0,1, text.first().toUpperCase().toString())
        }
        return ""
    }

    /**
     * Same unbind sequence as stopSpeechToText, but it leaves the view alone because the owner is
     * being destroyed.
     */
    override fun onDestroy() {
        if(mIsBound){
            sendMessageToServiceSpeech(Constants.MSG_RECOGNIZER_DESTROY)
            context.unbindService(mServiceConn)
            mIsBound = false
        }
    }
}
