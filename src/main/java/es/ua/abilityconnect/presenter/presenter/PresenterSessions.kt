package es.ua.abilityconnect.presenter.presenter

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.adapters.ActiveEventsViewHolder
import es.ua.abilityconnect.model.database.Event
import es.ua.abilityconnect.model.network.ActiveEventsTask
import es.ua.abilityconnect.model.utils.DeviceProfile
import es.ua.abilityconnect.model.utils.UserPreferences
import es.ua.abilityconnect.model.utils.Utils.Companion.BLE
import es.ua.abilityconnect.model.utils.Utils.Companion.DIALOG_PASSWORD_MODE
import es.ua.abilityconnect.model.utils.Utils.Companion.PARAGRAPH_FRAGMENT
import es.ua.abilityconnect.model.utils.Utils.Companion.PARAGRAPH_MODE
import es.ua.abilityconnect.model.utils.Utils.Companion.WIFI
import es.ua.abilityconnect.model.utils.Utils.Companion.isBluetoothCompatible
import es.ua.abilityconnect.model.utils.Utils.Companion.isOnLine
import es.ua.abilityconnect.presenter.interfaces.IPresenterSessions
import es.ua.abilityconnect.view.activities.ActivityClient
import es.ua.abilityconnect.view.interfaces.fragments.IFragmentSessions

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * Implementación de la interfaz IPresenterSessions.
 * @param context objeto que referencia al contexto de la actividad.
 * @param weak referencia débil que referencia a la vista IFragmentSessions.
 */
class PresenterSessions(val context: Context, weak: WeakReference<IFragmentSessions>) : IPresenterSessions {
    internal var view: IFragmentSessions? = null
    private var bReceiver: BroadcastReceiver? = null
    /**
     * Lista de elementos con información de las sesiones de ABILITY_CONNECT activas mediante WI-FI al servidor.
     */
    private var itemsWifi = ArrayList<Event>()
    /**
     * Lista de elementos con información de las sesiones de ABILITY_CONNECT activas mediante BLUETOOTH LE.
     */
    private var itemsBle = ArrayList<Event>()
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * Temporizador usado para el escaneo de los eventos WI-FI
     */
    private var timerWifi: Timer? = null
    /**
     * Temporizador usado para el escaneo de los eventos BLUETOOTH LE
     */
    private var timerBle: Timer? = null
    /**
     * Tarea que se ejecutará cada cierto tiempo para buscar nuevos eventos WI-FI
     */
    private var tareaWifi: TimerTask? = null
    private var tareaBle: TimerTask? = null
    /**
     * Mensaje de error
     */
    private val SHOW_MESSAGE_ERROR = 7
    /**
     * Mensaje de busqueda de eventos
     */
    private val SHOW_EVENTS = 8
    /**
     * Tiempo de escaneo. Su valor es de 15000 milisegundos.
     */
    private val SCAN_PERIOD: Long = 15000
    /**
     * Objeto encargado de lanzar el receptor de escaneo de la búsqueda de eventos por BLUETOOTH LE.
     */
    private var mLeScanCallback: ScanCallback? = null
    /**
     * Indica sí el BLUETOOTH LE está escaneando
     */
    private var mScanning: Boolean = false
    /**
     * Handler encargado de cancelar el escaneo BLUETOOTH LE
     */
    private val mHandler = Handler()
    /**
     * Indica sí el servidor está disponible
     */
    private var serverEnable = true

    /**
     * Atributo que identifica las acciones a realizar cuando se produce el evento de "Handle Message"
     */
    private val mhandlerUI: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the view is updated on the UI thread. arg1 carries the
        // search mode (BLE or WIFI) and selects which list is shown.
        override fun handleMessage(inputMessage: Message) {
            if (inputMessage.what == SHOW_MESSAGE_ERROR)
                // obj is the String set by showMessageErrorHandler.
                view!!.showMessageErrorSession(inputMessage.arg1, inputMessage.obj.toString())
            else if (inputMessage.what == SHOW_EVENTS) {
                if (inputMessage.arg1 == BLE)
                    // The current list reference is read when the message is handled, not when it
                    // was sent.
                    view!!.showEvents(inputMessage.arg1, itemsBle)
                else
                    view!!.showEvents(inputMessage.arg1, inputMessage.obj as ArrayList<Event>)
            } else
                super.handleMessage(inputMessage)
        }
    }

    /**
     * Tarea que detiene el escaneo BLUETOOTH LE si el bluetooth está activo y se sigue escaneando.
     */
    private val runnable = Runnable {
        // Stops only if Bluetooth is still on and a scan is still marked active. A scan already
        // stopped by setOnPause or a restart is left alone.
        if (mBluetoothAdapter.isEnabled && mScanning)
            scanLeDevice(false)
    }

    /**
     * The view is read once from the weak reference here. Later calls use this field and
     * dereference it with !!, so it must not be null.
     */
    init {
        this.view = weak.get()
    }

    /**
     * Crea el objeto encargado de recibir los eventos de escaneo bluetooth LE.
     * Solo se implementa para las versiones LOLLIPOP o superiores.
     */
    private fun createScanCallbackBLE() {
        //Version LOLLIPOP usando clases nuevas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mLeScanCallback = object : ScanCallback() {
                // Each result becomes an Event with eventId 0. Repeated advertisements of the same
                // device are filtered only by containsItem, so duplicates depend on Event
                // equality.
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    super.onScanResult(callbackType, result)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val results = ArrayList<ScanResult>()
                        results.add(result)

                        for (sr in results) {
                            val device = sr.device

                            val event = Event()
                            event.name = device.name
                            event.device = device
                            event.eventId = 0

                            //Se consulta si el elemento está contenido.
                            if (!containsItem(event, BLE)) {
                                // BluetoothDevice.name can be null when the remote name is not
                                // known. It is logged as an empty string in that case.
                                Log.i("Dispositivo BLE", device.name ?: "")
                                add(event, BLE)

                                // One message is sent per newly added device, so the BLE list is
                                // redrawn on each new find.
                                val mensaje = Message()
                                mensaje.what = SHOW_EVENTS
                                mensaje.arg1 = BLE
                                mhandlerUI.sendMessage(mensaje)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Método encargado de instanciar los temporizadores encargados de lanzar la búsqueda de los eventos cada 15 segundos.
     */
    override fun initTimers() {
        // Cancelling existing timers keeps a repeated initTimers from leaving two timers running
        // per mode.
        if (timerWifi != null) {
            timerWifi!!.cancel()
        }
        if (timerBle != null) {
            timerBle!!.cancel()
        }

        // On this branch mBluetoothAdapter is never assigned and no BLE timer is scheduled. Only
        // the WI-FI search runs.
        if (!isBluetoothCompatible(context)) {
            val mensaje = context.getString(R.string.dispositivo_no_compatible)
            view!!.showMessageErrorSession(BLE, mensaje)
            val title = context.getString(R.string.dispositivo_no_compatible)
            val description = context.getString(R.string.sessions_ble_not_compatible_inf)
            view!!.setTitleAndDescription(title, description, BLE)
        } else {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            mBluetoothAdapter = bluetoothManager.adapter
            tareaBle = object : TimerTask() {
                override fun run() {
                    searchBle()
                }
            }
            timerBle = Timer()
            //Se crea el temporizador encargado de lanzar los "SCAN_PERIOD" milisegundos la búsqueda de nuevos eventos BLUETOOTH LE.
            timerBle!!.schedule(tareaBle, 0, SCAN_PERIOD)

        }

        tareaWifi = object : TimerTask() {
            override fun run() {
                searchWifi()
            }
        }

        timerWifi = Timer()
        //Se crea el temporizador encargado de lanzar los "SCAN_PERIOD" milisegundos la búsqueda de nuevos eventos WI-FI.
        timerWifi!!.schedule(tareaWifi, 0, SCAN_PERIOD)
    }

    /**
     * Configura el objeto Handler utilizado para lanzar mensajes en el hilo UI. Se pasan dos parámetros con la información necesaria
     * @param searchMode Tipo de mensaje
     * @param messageError Mensaje informativo
     */
    fun showMessageErrorHandler(searchMode: Int, messageError: String) {
        val mensaje = Message()
        mensaje.what = SHOW_MESSAGE_ERROR
        mensaje.obj = messageError
        mensaje.arg1 = searchMode
        mhandlerUI.sendMessage(mensaje)
    }

    /**
     * Devuelve el objeto de tipo BluetoothAdapter.
     * @return objeto BluetoothAdapter.
     */
    override fun getBluetoothAdapter(): BluetoothAdapter {
        // This only works after initTimers has run on a Bluetooth-compatible device. Otherwise the
        // lateinit property is still unset and reading it throws.
        return mBluetoothAdapter
    }

    /**
     * Consulta en el servidor los eventos activos. En caso de producirse el error mediante Handle Message se envía el mensaje por el Handler.
     * En este atributo se hace uso de la clase ActiveEventsTask.
     * @return lista con información de las sesiones de ABILITY_CONNECT activas mediante WI-FI.
     */
    override fun getEvents(): ArrayList<Event> {
        val task = ActiveEventsTask()
        var events: ArrayList<Event>? = ArrayList()
        try {
            // get() blocks the calling thread until the AsyncTask finishes. searchWifi calls this
            // from the timerWifi thread, so the main thread is not held while the server answers.
            events = task.execute().get()

            // A null result marks the server as unavailable. While serverEnable is false,
            // searchWifi stops showing the "empty" placeholder, so the server-unavailable text
            // stays until a non-null response arrives.
            if (events == null) {
                serverEnable = false
                val mensaje = context.getString(R.string.sessions_server_unable)
                showMessageErrorHandler(WIFI, mensaje)
                val title = context.getString(R.string.sessions_server_unable)
                val description = context.getString(R.string.sessions_server_unable_inf)
                view!!.setTitleAndDescription(title, description, WIFI)
            } else
                serverEnable = true
        } catch (e: Exception) {
            // On any exception the empty list created above is returned and serverEnable keeps its
            // previous value.
            e.message
        }

        return events ?: ArrayList()
    }

    /**
     * Realiza la petición para obtener los eventos ABILITY_CONNECT que se encuentran activos en el servidor.
     * Modo de búsqueda mediante WIFI.
     */
    override fun searchWifi() {
        // The "empty" placeholder is shown before each query. A later SHOW_EVENTS message then
        // replaces it with whatever list was received.
        if (serverEnable) {
            val mensaje = context.getString(R.string.sessions_empty)
            showMessageErrorHandler(WIFI, mensaje)
            val title = context.getString(R.string.sessions_empty)
            val description = context.getString(R.string.sessions_empty_inf) + context.getString(R.string.internet) + context.getString(R.string.sessions_empty_inf_2)
            view!!.setTitleAndDescription(title, description, WIFI)
        }

        if (isOnLine(context)) {
            val mensaje = Message()
            mensaje.what = SHOW_EVENTS
            mensaje.arg1 = WIFI
            // The list travels in the message: the "empty" message queued before it clears the
            // current list when it is handled.
            mensaje.obj = getEvents()
            mhandlerUI.sendMessage(mensaje)
        } else {
            val mensaje = context.getString(R.string.sessions_unable_internet)
            showMessageErrorHandler(WIFI, mensaje)
            val title = context.getString(R.string.sessions_unable_internet)
            val description = context.getString(R.string.sessions_unable_internet_inf)
            view!!.setTitleAndDescription(title, description, WIFI)
        }

    }

    /**
     * Realiza la búsqueda de los dispositivos con el servicio ABILITY_CONNECT activados mediante bluetooth LE.
     * Modo de búsqueda mediante BLE.
     */
    override fun searchBle() {
        try {
            //Comprobación de la versión Android M.
            val locationPermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) false else true

            if (locationPermissionGranted) {
                //Creación del objeto scallback.
                if (mLeScanCallback == null)
                    // The callback is created once and reused for every scan. Below LOLLIPOP it
                    // stays null.
                    createScanCallbackBLE()

                //Se muestra un mensaje informativo.
                val mensaje = context.getString(R.string.sessions_empty)
                showMessageErrorHandler(BLE, mensaje)
                val title = context.getString(R.string.sessions_empty)
                val description = context.getString(R.string.sessions_empty_inf) + context.getString(R.string.bluetooth) + context.getString(R.string.sessions_empty_inf_2)
                view!!.setTitleAndDescription(title, description, BLE)
                //Sí está activo el bluetooth:
                if (mBluetoothAdapter.isEnabled) {
                    //SCAN
                    startScan()
                } else {
                    val mensaje_error = context.getString(R.string.sessions_unable_ble)
                    showMessageErrorHandler(BLE, mensaje_error)
                    val title_error = context.getString(R.string.sessions_unable_ble)
                    val description_error = context.getString(R.string.sessions_unable_ble_inf)
                    view!!.setTitleAndDescription(title_error, description_error, BLE)
                }


            } else {
                val mensaje_error = context.getString(R.string.sessions_permissions_unable)
                showMessageErrorHandler(BLE, mensaje_error)
                val title_error = context.getString(R.string.sessions_permissions_unable)
                val description_error = context.getString(R.string.sessions_permissions_unable_inf)
                view!!.setTitleAndDescription(title_error, description_error, BLE)
            }
        } catch (ex: Exception) {
            // Every exception is printed and swallowed. In java.util.Timer, an exception escaping
            // a TimerTask ends the timer thread, and no later BLE search would ever run.
            ex.printStackTrace()
        }

    }


    /**
     * Inicia el escaneo bluetooth LE si está activada la ubicación. En caso contrario se muestra un mensaje de error.
     */
    override fun startScan() {
        //Sí está activada la ubicación:
        if (isLocationEnable()) {
            //Si está escaneando, se para el scaneo para que se reinicie.
            if (mScanning)
                // Stopping first clears the pending timeout and the running scan. The scanner is
                // then never started twice with the same callback.
                scanLeDevice(false)
            scanLeDevice(true)
        } else {
            val mensaje = context.getString(R.string.sessions_location_unable)
            showMessageErrorHandler(BLE, mensaje)
            val title = context.getString(R.string.sessions_location_unable)
            val description = context.getString(R.string.sessions_location_unable_inf)
            view!!.setTitleAndDescription(title, description, BLE)
        }
    }

    /**
     * Acción para realizar la búsqueda o la parada de la búsqueda de dispositivos mediante el bluetooth.
     * @param enable Booleano que indica la petición realizar si es de parada o de búsqueda.
     */
    override fun scanLeDevice(enable: Boolean) {
        //Versión LOLIPOP -> API LEVEL 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // bluetoothLeScanner is null when Bluetooth is off. In that case neither start nor
            // stop happens, and mScanning is left unchanged.
            val mBluetoothLeScanner = mBluetoothAdapter.bluetoothLeScanner
            //Si está disponible el objeto BluetoothLeScanner.
            if (mBluetoothLeScanner != null) {

                //Filtro de escaneo para que solo encuentre dispositivos que tienen activo el servicio "ABILITY_CONNECT_SERVICE".
                val filter = android.bluetooth.le.ScanFilter.Builder().setServiceUuid(ParcelUuid(DeviceProfile.ABILITY_CONNECT_SERVICE)).build()
                val filters = ArrayList<android.bluetooth.le.ScanFilter>()
                filters.add(filter)

                val settings = android.bluetooth.le.ScanSettings.Builder().setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED).build()
                //Sí se ha solicitado el escaneo:
                if (enable) {
                    // mScanning is set before the scan starts, so the timeout runnable and
                    // startScan see the scan as active.
                    mScanning = true
                    mBluetoothLeScanner.startScan(filters, settings, mLeScanCallback)
                    //Se establece el handler y los milisegundos. Finalizado el periodo se ejecutará el método run del handler. En este caso mediante "runnable" se llama a scanLeDevice([false]).
                    //El valor establecido es de 5 segundos.
                    val period = 5000
                    // The scan stops itself after 5000 ms through runnable. With SCAN_PERIOD at
                    // 15000 ms, BLE scans about 5 s out of every 15 s.
                    mHandler.postDelayed(runnable, period.toLong())
                } else {
                    //Sí se está escaneando, se elimina el "runnable" pendiente.
                    if (mScanning)
                        // Removing the pending stop is what makes a restart work. Otherwise the
                        // timeout posted by an earlier scan could stop the new scan before its own
                        // 5 seconds have passed.
                        mHandler.removeCallbacks(runnable)

                    mScanning = false
                    mBluetoothLeScanner.stopScan(mLeScanCallback)
                }
            }

        }
    }

    /**
     * Comprueba si se ha activado la Ubicación por GPS o mediante Redes.
     * @return booleano true si ha sido activa alguna de las anteriores.
     */
    override fun isLocationEnable(): Boolean {
        // Below Android M this always returns true, with no provider check.
        var gpsEnabled = false
        var networkEnabled = false

        //Versión Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            try {
                // Each provider is queried in its own try, so a failure on one does not hide the
                // other. A provider that throws counts as disabled.
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return gpsEnabled || networkEnabled

        } else {    // INFERIOR a "Marshmallow"
            return true
        }
    }

    /**
     * Establece los parámetros que tienen que ser reestablecidos o finalizados cuando se produce el evento onPause().
     * Finaliza el escaneo en el caso de que se esté ejecutado el escaneo bluetooth
     */
    override fun setOnPause() {
        //Sí se está escaneando por bluetooth:
        if (mScanning)
            // Only the running scan is stopped here. The timers keep firing until setOnStop, so
            // the next searchBle starts a new scan.
            scanLeDevice(false)

        view!!.clearItemsViews(WIFI)
        view!!.clearItemsViews(BLE)
    }

    /**
     * Establece los parámetros que tienen que ser reestablecidos o finalizados cuando se produce el evento onStop().
     * Se cancelan los temporizados.
     */
    override fun setOnStop() {
        // Tasks and timers are nulled only when both are set. After that, initTimers can create
        // them again.
        if (tareaBle != null && timerBle != null) {
            tareaBle!!.cancel()
            tareaBle = null
            timerBle!!.cancel()
            timerBle = null            //GC
        }

        if (tareaWifi != null && timerWifi != null) {
            tareaWifi!!.cancel()
            tareaWifi = null
            timerWifi!!.cancel()
            timerWifi = null            //GC
        }
    }

    /**
     * Añade un elemento Event a la lista de itemsWifi o itemsBle, según el tipo de búsqueda establecido.
     * @param event elemento tipo Event.
     */
    override fun add(event: Event, searchMode: Int) {
        if (searchMode == BLE)
            itemsBle.add(event)
        else
            itemsWifi.add(event)
    }

    /**
     * Notifica los cambios en la lista de elementos asociada. En éste caso con el objeto tipo RecyclerAdapter para elementos Event.
     */
    override fun notifyDataSetChanged(searchMode: Int) {
        view!!.getAdapter(searchMode).notifyDataSetChanged()
    }

    /**
     * Establece la lista de items con una nueva lista (event_list) de objetos de tipo Event.
     * @param eventList nueva lista de datos
     */
    override fun addListEvents(eventList: ArrayList<Event>, searchMode: Int) {
        if (searchMode == BLE)
            // The given list is stored by reference, so later changes made through eventList are
            // seen by this presenter.
            itemsBle = eventList
        else
            itemsWifi = eventList
    }

    /**
     * Limpia la lista de items.
     */
    override fun clearItems(searchMode: Int) {
        if (searchMode == BLE)
            itemsBle.clear()
        else
            itemsWifi.clear()
    }


    /**
     * Consulta si un elemento Event está contenido en la lista de elementos.
     * @param event
     * @return boolean. True si está contenido y false si no está contenido.
     */
    override fun containsItem(event: Event, searchMode: Int): Boolean {
        // Linear search using ==, which calls Event.equals.
        val list: MutableCollection<Event> = if (searchMode == BLE) itemsBle else itemsWifi
        for (e in list) {
            if (e == event)
                return true
        }
        return false
    }

    /**
     * Establece un nuevo listado con los elemento obtenidos del servidor.
     */
    override fun setItems(items: ArrayList<Event>, searchMode: Int) {
        if (searchMode == BLE)
            // The given list is stored by reference, not copied.
            itemsBle = items
        else
            itemsWifi = items
    }

    /**
     * Devuelve el tamaño de la lista.
     * @return tamaño de la lista.
     */
    override fun getItemsCount(searchMode: Int): Int {
        return if (searchMode == BLE)
            itemsBle.size
        else
            itemsWifi.size
    }

    /**
     * Configura cada uno de los items que se muestran en el RecyclerView de EventFragment.
     * @param holder objeto ActiveEventsViewHolder. Cubre la celda a configurar.
     * @param position posición del elemento.
     */
    override fun configureCell(holder: ActiveEventsViewHolder, position: Int, searchMode: Int) {
        // The list reference is captured when the cell is bound. The click listener reads
        // items[position] from that list at click time, even if itemsBle or itemsWifi is later
        // replaced.
        val items = if (searchMode == BLE) itemsBle else itemsWifi
        holder.name.text = items[position].name
        if (items[position].isLock)
            holder.locked.visibility = View.VISIBLE
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ActivityClient::class.java)
            intent.putExtra("TITLE", items[position].name)
            intent.putExtra("HISTORIAL", false)
            intent.putExtra("EVENTID", items[position].eventId)
            intent.putExtra("CURRENT_MODE", PARAGRAPH_MODE)
            intent.putExtra("QUESTIONS", items[position].isAllowQuestions)
            // NEW_TASK lets startActivity work even when context is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            PARAGRAPH_FRAGMENT = null
            if (searchMode == WIFI) {
                intent.putExtra("BLUETOOTH", false)
                intent.putExtra("WIFI", true)
                //Sí se está conectado al servidor y no se ha iniciado sesión en la aplicación se pide al usuario el iniciar sesión en el dispositivo.
                if (isOnLine(context) && !UserPreferences.isLoggedIn(context)) {
                    view!!.getActivityParent().showMessageOKCancel(context.getString(R.string.iniciar_sesion), context.getString(R.string.explicacion_inicio_sesion), context.getString(R.string.iniciar_sesion), null,
                            DialogInterface.OnClickListener { di, i -> view!!.launchSignIn() },
                            DialogInterface.OnClickListener { di, i -> })
                } else {
                    //Si el evento está protegido por contraseña:
                    if (items[position].isLock)
                        view!!.getActivityParent().showDialogWithEditText(context, items[position].eventId.toString(), intent, DIALOG_PASSWORD_MODE)
                    else {     //No protegido
                        context.startActivity(intent)
                        view!!.setUpAnim()
                    }
                }
            } else if (searchMode == BLE) {
                intent.putExtra("BLUETOOTH", true)
                intent.putExtra("WIFI", false)
                //Mediante un objeto Parcelable se envía con Intent el objeto BluetoothDevice
                intent.putExtra("DEVICE", items[position].device)
                context.startActivity(intent)
                view!!.setUpAnim()
            }
        }
    }
}
