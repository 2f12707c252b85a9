/*
 * Shows an audio book's detail screen: the Book from the launching intent is posted through a
 * handler and rendered as title, brief, author tags and cover, while an adapter lists its audios.
 * initWidget sets up the header, builds the adapter, binds to the music service only if it is
 * already running, and then renders the book unless the network is unavailable. Once bound, the
 * player gets this activity's callback and the adapter's audio list. Player events then refresh
 * the adapter's playing row through logPlayerState. Scrolling fades the header background in;
 * onResume rebinds or reattaches the callback, and onDestroy releases the player and unbinds.
 */
package zenmemex.phonelawyer.audio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import listener.ScrollListener
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Audio
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.customviews.MyProgressDialog
import zenmemex.phonelawyer.customviews.MyScrollView
import zenmemex.phonelawyer.customviews.SharePop
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.ui.BindView
import org.kymjs.kjframe.utils.KJLoger
import callback.DownloadListener
import player.AudioPlayer
import app.common.UserInfoPrefs

class ActAudioBook : BaseAudioActivity(), ScrollListener {

    @JvmField
    @BindView(id = R.id.act_book_detail_titleId, click = true)
    var titleView: TextView? = null

    @JvmField
    @BindView(id = R.id.head_title_view_backId, click = true)
    var backButton: ImageView? = null

    @JvmField
    @BindView(id = R.id.fist_adapter_bookLayId, click = true)
    var coverImage: ImageView? = null

    @JvmField
    @BindView(id = R.id.head_title_parentLayId)
    var headLayout: RelativeLayout? = null

    @JvmField
    @BindView(id = R.id.head_title_view_audioId, click = true)
    var audioButton: ImageView? = null

    @JvmField
    @BindView(id = R.id.myScrollViewId)
    var scrollView: MyScrollView? = null

    @JvmField
    @BindView(id = R.id.book_detail_contentJianjieId, click = true)
    var briefText: TextView? = null

    @JvmField
    @BindView(id = R.id.main_author_layId)
    var mainAuthorLayout: LinearLayout? = null

    @JvmField
    @BindView(id = R.id.othor_author_layId)
    var otherAuthorLayout: LinearLayout? = null

    @JvmField
    @BindView(id = R.id.lineanLay_progressDialogId)
    var progressLayout: LinearLayout? = null

    @JvmField
    @BindView(id = R.id.progress_waitId)
    var progressDialog: MyProgressDialog? = null

    @JvmField
    @BindView(id = R.id.book_detail_gaosimohuLayId)
    var blurLayout: RelativeLayout? = null

    @JvmField
    @BindView(id = R.id.shadowId)
    var shadowView: View? = null

    @JvmField
    @BindView(id = R.id.head_title_view_shareImgId, click = true)
    var shareButton: ImageView? = null

    var sharePopup: SharePop? = null

    @JvmField
    @BindView(id = R.id.listviewId)
    var audioListView: ListView? = null

    /**
     * Read from the "book" intent extra in initData and replaced by the instance passed to
     * showBook.
     */
    var book: Book? = null
    internal var audioAdapter: AudioAdapter? = null


    /**
     * Set true on connect even when the binder is null, so it can be true while musicController is
     * still null.
     */
    internal var serviceBound: Boolean = false
    var musicController: AudioPlayer? = null
    private val audioBookLogTag = "--ActAudioBook--"

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            serviceBound = true
            if (service == null) {
                return
            }
            // Hands the player this screen's callback and the adapter's audio list, then syncs the
            // adapter's playing marker with the player's current state.
            musicController = (service as MusicPlayerService.MusicBinder).getService()
            KJLoger.log(audioBookLogTag, "musicController=$musicController")
            musicController?.setMediaCallBack(mediaCallBack)
            musicController?.setAudioList(audioAdapter?.getAudios())
            logPlayerState()

            Log.d(audioBookLogTag, "onServiceConnected")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            serviceBound = false
            Log.d(audioBookLogTag, "onServiceDisconnected")
        }
    }


    /**
     * Player events arrive here: onPrepare shows the wait dialog and onPlay dismisses it, both
     * through runOnUiThread because view work must run on the main thread. onComplete, onPause and
     * onStop resync the adapter's playing row.
     */
    var mediaCallBack: DownloadListener = object : DownloadListener {
        override fun onStart() {

        }

        override fun onPrepared(duration: Long) {
            KJLoger.log(audioBookLogTag, "onPrepared()")
        }

        override fun onProgress(position: Int) {

        }

        override fun onComplete() {
            KJLoger.log(audioBookLogTag, "onComplete()")
            // The timer state is only read for logging; it does not change what happens next.
            val timerState = UserInfoPrefs.getTimerState(this@ActAudioBook)
            KJLoger.log(audioBookLogTag, " timerState=$timerState")
            logPlayerState()
        }

        override fun onPause() {
            KJLoger.log(audioBookLogTag, "onPause()")
            logPlayerState()
        }

        override fun onPlay() {
            KJLoger.log(audioBookLogTag, "onPlay()")
            runOnUiThread {
                dismissDialog()
            }
        }

        override fun onPrepare() {
            KJLoger.log(audioBookLogTag, "onPrepare()")
            runOnUiThread {
                showDialog()
            }
        }

        override fun onStop() {
            KJLoger.log(audioBookLogTag, "onStop()")
            logPlayerState()
        }


    }


    /**
     * Message 310 shows the request error state and a toast, and message 9 carries the Book to
     * render. The handler is built with the thread's default looper during construction.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                310 -> {
                    progressDialog?.showRequestError()
                    MyUtil.showToastOnMain(this@ActAudioBook, "请求错误")
                }
                9 -> {
                    //主书详细信息
                    val book = msg.obj as Book
                    showBook(book)
                }
            }
        }
    }

    /**
     * Fades the header in with scroll: scrollY 0 to 10 gives alpha 0, and 11 to 139 uses scrollY
     * itself (50 gives 50). From 140 up the alpha is 255, so it jumps from 139 to 255 at that
     * point.
     */
    override fun onScroll(scrollY: Int, fromUser: Boolean) {
        var alpha: Drawable? = null

        if (11 <= scrollY && scrollY < 140) {
            alpha = headLayout?.background
            alpha?.alpha = 1 * scrollY
        } else if (scrollY <= 10) {
            alpha = headLayout?.background
            alpha?.alpha = 0
        } else {
            alpha = headLayout?.background
            alpha?.alpha = 255
        }

    }

    override fun onDownloadComplete(context: Context?) {
        super.onDownloadComplete(context)
        // Redraws the rows so they pick up the finished download's state.
        audioAdapter?.notifyDataSetChanged()
    }

    override fun initData() {
        super.initData()

        // If the extra is absent, book stays null.
        if (intent != null) {
            book = intent.getSerializableExtra("book") as Book?
        }
    }

    override fun initWidget() {
        super.initWidget()
        initHeadViews()
        // Clears the activity title so only the header's own title view shows text.
        title = ""

        // The adapter is created before binding, so the connection callback can hand the player
        // its audio list. Without network, the progress view shows the network state and the book
        // is never rendered.
        setupAdapter()
        bindMusicService()
        if (!MyUtil.isNetworkAvailable(this)) {
            progressDialog?.updateNetworkState(this)
            return
        }

        loadBook()
    }

    /**
     * 绑定book数据
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    internal fun bindBook(book: Book) {
        // Fills the brief and two rows of author tags, passing each row's width and style so the
        // helper can lay out the tags.
        MyUtil.setTextSafe(briefText, book.brief)
        val principalAuthorList = book.principalAuthorList
        val otherAuthorList = book.otherAuthorList
        MyUtil.fillAuthorTags(mainAuthorLayout!!, this, principalAuthorList,
                mainAuthorLayout!!.width, book.style, false, R.color.color_9999)
        MyUtil.fillAuthorTags(otherAuthorLayout!!, this, otherAuthorList,
                otherAuthorLayout!!.width, book.otherStyle, false, R.color.color_9999)
    }


    /**
     * Despite its name, this pushes the player's state and current audio id into the adapter's
     * setPlaying to mark the playing row, and logs the result. It does nothing until a player has
     * been obtained.
     */
    fun logPlayerState() {
        if (musicController == null) {
            return
        }
        val playerState = musicController!!.getState()

        val playPosition = musicController!!.currentAudioId

        val played = audioAdapter?.setPlaying(playerState, playPosition)
        KJLoger.log(audioBookLogTag, "playerState = $played")
    }


    internal fun loadBook() {
        // Performs no fetch: it posts the intent's book as message 9, so showBook runs on a later
        // pass of the handler's loop.
        handler.obtainMessage(9, book).sendToTarget()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate for it to apply to the inflated views; this
        // happens only on Android O and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and unbinds only if a connection was made.
        if (serviceBound) {
            musicController?.release()
            unbindService(serviceConnection)
        }
    }

    override fun onResume() {
        super.onResume()
        // If not yet bound, it tries again, which succeeds only if the service has started
        // meanwhile.
        if (!serviceBound) {
            bindMusicService()
        } else {
            KJLoger.log(audioBookLogTag, "this.mediaCallBack=$mediaCallBack")
            KJLoger.log(audioBookLogTag, "service:mediaCallBack=" + musicController?.getMediaCallBack())
            // Compares by identity; if another screen installed its own callback, this one takes
            // it back before resyncing the rows.
            if (musicController?.getMediaCallBack() !== mediaCallBack) {
                KJLoger.log(audioBookLogTag, "不相同mediaCallBack")
                musicController?.setMediaCallBack(mediaCallBack)
            }
            logPlayerState()
        }

    }

    /**
     * 设置adapter
     */
    internal fun setupAdapter() {
        // Without the list view, it returns before creating the adapter, leaving audioAdapter
        // null.
        if (audioListView == null) {
            return
        }

        // Requires book to be set already, since the title is read with !!.
        val bookName = book!!.titleCn
        audioAdapter = AudioAdapter(this, false, false, bookName)
        audioListView!!.adapter = audioAdapter

        audioAdapter?.setListener(object : AudioAdapter.AudioAdapterListener {

            override fun onDownloadClick(audio: Audio?) {
                downloadAudio(audio, this@ActAudioBook)
            }

            override fun onItemClick(position: Int, audio: Audio?, isAuditing: Boolean) {

                val intent = Intent(this@ActAudioBook, ActAudioPlayNew::class.java)
                intent.putExtra("audio", audio)
                intent.putExtra("book", book)
                intent.putExtra("position", position)
                // Adds "play"=true only when a player is bound and is not already playing this
                // audio. With no player, the play screen opens without the flag.
                val service = musicController
                if (service != null) {
                    if (!service.isPlayingAudio(audio)) {
                        intent.putExtra("play", true)
                    }
                }
                startActivity(intent)
            }

        })
        // Puts the adapter's list on the book, which is passed with the intent to the play screen.
        book?.audioList = audioAdapter?.getAudios()
        audioListView!!.isFocusable = false
    }

    internal fun bindMusicService() {
        // Binds only to a service that is already running. BIND_AUTO_CREATE therefore never starts
        // it from here, and the connection arrives asynchronously.
        if (MyUtil.isServiceRunning(this, MusicPlayerService::class.java.name)) {
            val playIntent = Intent(this, MusicPlayerService::class.java)
            bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    fun initHeadViews() {
        // The progress layout stays visible until showBook hides it. The header background starts
        // at alpha 0, matching onScroll's value for the top of the page.
        MyUtil.setVisibilityIfChanged(progressLayout, View.VISIBLE)
        MyUtil.setVisibilityIfChanged(findViewById<FrameLayout>(R.id.head_cart_layId), View.INVISIBLE)
        if (backButton != null) {
            backButton!!.setImageResource(R.mipmap.ic_detail_back)
        }
        MyUtil.setVisibilityIfChanged(audioButton, View.GONE)
        MyUtil.setVisibilityIfChanged(shareButton, View.VISIBLE)
        if (shareButton != null) {
            shareButton!!.setImageResource(R.mipmap.ic_detail_share)
        }

        if (headLayout != null) {
            MyUtil.setViewBackgroundColor(activity, headLayout, R.color.head_gredent)
            val alpha = headLayout!!.background
            alpha?.alpha = 0
        }

        scrollView?.setScrolListener(this)
    }

    override fun setRootView() {
        super.setRootView()
        setContentView(R.layout.act_audio_book)
    }

    /**
     * 显示详细信息
     */
    internal fun showBook(book: Book?) {

        // A null book is ignored, leaving the progress layout visible.
        if (book == null) {
            return
        }
        MyUtil.setVisibilityIfChanged(progressLayout, View.GONE)
        MyUtil.setTextSafe(titleView, book.titleCn)
        this.book = book
        bindBook(book)

        var imgUrl = ""
        // String concatenation turns a null imgUrl into the text "null" rather than a null
        // reference.
        imgUrl = "" + book.imgUrl

        loadCover(coverImage, imgUrl, blurLayout)
    }

    override fun widgetClick(v: View?) {
        super.widgetClick(v)
        val id = v?.id
        // Either id closes the screen; the share button shares the current book, using the shadow
        // view.
        if (id == R.id.second_main_head_relayId || id == R.id.head_title_view_backId) {
            onBackPressed()

        } else if (id == R.id.head_title_view_shareImgId) {
            share(book, v, shadowView)

        }
    }
}
