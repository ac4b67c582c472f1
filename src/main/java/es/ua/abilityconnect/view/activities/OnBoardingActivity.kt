/*
 * Runs a six-page onboarding walkthrough in a ViewPager and keeps a row of six indicator circles
 * and the back/next buttons in step with the selected page. The adapter builds six fragments once,
 * each given its 1-based section number in its arguments bundle. Each fragment fills the shared
 * layout in onViewCreated according to that number. The last page adds a terms switch and link,
 * and reports them back through IComunicationActivity, which the host activity must implement or
 * attaching the fragment fails. The activity keeps the switch state in isTermsAccepted and moves
 * on to ActivityMain from the last page only once it is true.
 */
package es.ua.abilityconnect.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import es.ua.abilityconnect.R
import es.ua.abilityconnect.model.utils.UserPreferences
import kotlinx.android.synthetic.main.activity_on_boarding.*
import kotlinx.android.synthetic.main.fragment_on_boarding.view.*

import java.util.Timer
import java.util.TimerTask

class OnBoardingActivity : AppCompatActivity(), IComunicationActivity {

    /**
     * Starts false and changes only through setStateSwitchTerms, which the last page's switch
     * calls; the next button reads it to decide whether the user may leave.
     */
    private var isTermsAccepted: Boolean = false

    override fun setStateSwitchTerms(state: Boolean) {
        isTermsAccepted = state
    }

    // Open new activity for terms and conditions
    override fun launchTerms() {
        startActivity(Intent(this, ActivityTermsSettings::class.java))
        // Called right after startActivity so the two animations apply to this transition; the
        // same pair is used when opening ActivityMain.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * The [PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * [android.support.v4.app.FragmentStatePagerAdapter].
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        container.adapter = mSectionsPagerAdapter


        // onPageSelected runs on swipes and also on the currentItem changes made by the buttons,
        // so indicator and button state are updated in this one place. It does not run for the
        // page shown at start, so until the first change that state is whatever the layout
        // defines.
        container.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Pages are 0-based but the circles are numbered from 1, so position 2 selects
                // circle 3.
                setSelectedCircle(position + 1)

                // Three cases: page 0 hides back, pages 1 to 4 show back with the arrow on next,
                // and page 5 turns next into the start label. Since getCount returns 6, no other
                // position reaches this listener.
                if (position == 0) {
                    back.visibility = View.GONE
                    next.text = getString(R.string.next)
                    next.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.drawable.ic_next_24dp),
                        null
                    )
                } else if (position in 1..4) {
                    back.visibility = View.VISIBLE
                    next.text = getString(R.string.next)

                    next.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.drawable.ic_next_24dp),
                        null
                    )
                } else if (position == 5) {
                    back.visibility = View.VISIBLE
                    next.text = getString(R.string.start)

                    // Clears the arrow so the start label stands alone; going back to page 4
                    // restores it through the middle branch.
                    next.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        back.setOnClickListener {
            container.currentItem = container.currentItem - 1
        }

        next.setOnClickListener {
            // Pages 0 to 4 simply advance, so next on page 3 selects page 4. On page 5 the result
            // depends on the switch: with terms accepted the app moves on, otherwise a message is
            // shown and the page stays.
            if (container.currentItem < 5) {
                container.currentItem = container.currentItem + 1
            } else if (container.currentItem == 5 && isTermsAccepted) {

                // The preference is written before ActivityMain is started, so it is already
                // stored when that activity is created.
                UserPreferences.setShowAssistent(applicationContext, true)

                intent = Intent(this, ActivityMain::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up, R.anim.stay)
                // Finishing is postponed instead of done here, so this activity stays behind
                // ActivityMain while the slide animation plays.
                finishWithDelay()
            } else if (container.currentItem == 5 && !isTermsAccepted) {
                Toast.makeText(
                    this, getString(R.string.necessary_accept_terms),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Finishes the activity after one second.
     */
    fun finishWithDelay() {
        // A new Timer is created on each call, and its task cancels it after running once.
        val timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's own thread, not on the main thread; the
                // cancel ends that thread once the task is done.
                finish()
                timer.cancel()
            }
        }
        // The delay is in milliseconds, so the task runs once, one second after scheduling.
        timer.schedule(task, 1000)
    }

    /**
     * Marks the given circle as selected and the others as unselected.
     *
     * @param circle
     */
    fun setSelectedCircle(circle: Int) {
        // All six circles are reset before one is marked, so exactly one shows as selected for
        // values 1 to 6, and a value outside that range leaves all six unselected.
        circle1.setImageDrawable(getDrawable(R.drawable.indicator_unselected))
        circle2.setImageDrawable(getDrawable(R.drawable.indicator_unselected))
        circle3.setImageDrawable(getDrawable(R.drawable.indicator_unselected))
        circle4.setImageDrawable(getDrawable(R.drawable.indicator_unselected))
        circle5.setImageDrawable(getDrawable(R.drawable.indicator_unselected))
        circle6.setImageDrawable(getDrawable(R.drawable.indicator_unselected))

        when (circle) {
            1 -> circle1.setImageDrawable(getDrawable(R.drawable.indicator_selected))

            2 -> circle2.setImageDrawable(getDrawable(R.drawable.indicator_selected))

            3 -> circle3.setImageDrawable(getDrawable(R.drawable.indicator_selected))

            4 -> circle4.setImageDrawable(getDrawable(R.drawable.indicator_selected))

            5 -> circle5.setImageDrawable(getDrawable(R.drawable.indicator_selected))

            6 -> circle6.setImageDrawable(getDrawable(R.drawable.indicator_selected))

        }
    }


    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * The six fragments are created once, together with the adapter. FragmentPagerAdapter
         * calls getItem only when the FragmentManager holds no fragment for that position yet.
         */
        private val fragment1 = PlaceholderFragment.newInstance(1)
        private val fragment2 = PlaceholderFragment.newInstance(2)
        private val fragment3 = PlaceholderFragment.newInstance(3)
        private val fragment4 = PlaceholderFragment.newInstance(4)
        private val fragment5 = PlaceholderFragment.newInstance(5)
        private val fragment6 = PlaceholderFragment.newInstance(6)

        /**
         * Position n returns the fragment for section n + 1. Any out-of-range position falls back
         * to the first section.
         */
        override fun getItem(position: Int): PlaceholderFragment {
            // getItem is called to instantiate the fragment for the given page.
            return when (position) {
                0 -> fragment1
                1 -> fragment2
                2 -> fragment3
                3 -> fragment4
                4 -> fragment5
                5 -> fragment6

                else -> fragment1
            }
        }

        /**
         * This count has to match the six cases in onPageSelected, the limit of 5 in the next
         * button, the six circles and the six sections in PlaceholderFragment.
         */
        override fun getCount(): Int {
            // Show 6 total pages.
            return 6
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : Fragment() {

        /**
         * Set in onAttach to the host activity; the terms link and switch on the last page call
         * through it.
         */
        private var activity: IComunicationActivity? = null

        /**
         * this.view is the fragment's view, the same layout that onCreateView inflated and that
         * arrives here as view.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            var sectionNumber: Int

            // newInstance always supplies the arguments; if they were missing, the layout would
            // keep its defaults.
            arguments?.let {
                sectionNumber = it.getInt(ARG_SECTION_NUMBER)

                // Each number from 1 to 6 has its own content. Only sections 1 and 6 also set
                // content descriptions for the image and title.
                when (sectionNumber) {

                    1 -> {

                        this.view.iv_image_onboarding.contentDescription =
                            getString(R.string.a_image_description_1)

                        if (context != null) {
                            this.view.iv_image_onboarding.setImageDrawable(
                                context!!.getDrawable(
                                    R.drawable.logo_completo
                                )
                            )
                            this.view.iv_image_onboarding.setBackgroundColor(
                                ContextCompat.getColor(
                                    context!!, R.color.colorPrimary
                                )
                            )
                        }
                        this.view.tv_title_onboarding.text =
                            getString(R.string.a_title_1)

                        this.view.tv_title_onboarding.contentDescription =
                            getString(R.string.a_title_1_description)

                        this.view.tv_description_onboarding.text =
                            getString(R.string.a_description_1)

                    }

                    // Sections 2 to 5 follow one pattern: an image, a title and a description,
                    // with no accessibility text of their own.
                    2 -> {
                        if (context != null) {
                            this.view.iv_image_onboarding.setImageDrawable(
                                context!!.getDrawable(
                                    R.drawable.asistente_2
                                )
                            )
                        }

                        this.view.tv_title_onboarding.text =
                            getString(R.string.a_title_2)
                        this.view.tv_description_onboarding.text =
                            getString(R.string.a_description_2)
                    }

                    3 -> {

                        if (context != null) {
                            this.view.iv_image_onboarding.setImageDrawable(
                                context!!.getDrawable(
                                    R.drawable.asistente_3
                                )
                            )
                        }

                        this.view.tv_title_onboarding.text =
                            getString(R.string.a_title_3)
                        this.view.tv_description_onboarding.text =
                            getString(R.string.a_description_3)
                    }

                    4 -> {
                        if (context != null) {
                            this.view.iv_image_onboarding.setImageDrawable(
                                context!!.getDrawable(
                                    R.drawable.asistente_4
                                )
                            )
                        }

                        this.view.tv_title_onboarding.text =
                            getString(R.string.a_title_4)
                        this.view.tv_description_onboarding.text =
                            getString(R.string.a_description_4)
                    }

                    5 -> {
                        if (context != null) {
                            this.view.iv_image_onboarding.setImageDrawable(
                                context!!.getDrawable(
                                    R.drawable.asistente_5
                                )
                            )
                        }

                        this.view.tv_title_onboarding.text =
                            getString(R.string.a_title_5)
                        this.view.tv_description_onboarding.text =
                            getString(R.string.a_description_5)

                    }

                    6 -> {

                        this.view.iv_image_onboarding.contentDescription =
                            getString(R.string.a_image_description_6)



                        // The terms line joins two strings, each coloured over its whole length,
                        // with a space between them. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later
                        // inserted at either edge out of the coloured range, and appending the
                        // SpannableStrings to the builder keeps each part's colour.
                        val a1 = getString(R.string.a_terms_1)
                        val spannableA1 = SpannableString(a1)

                        val a2 = getString(R.string.a_terms_2)
                        val spannableA2 = SpannableString(a2)

                        val colorA1 = ContextCompat.getColor(context!!, R.color.black2)
                        spannableA1.setSpan(
                            ForegroundColorSpan(colorA1),
                            0,
                            spannableA1.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        val colorA2 = ContextCompat.getColor(context!!, R.color.blue6)
                        spannableA2.setSpan(
                            ForegroundColorSpan(colorA2),
                            0,
                            spannableA2.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        val str = SpannableStringBuilder()
                        str.append(spannableA1).append(" ").append(spannableA2)

                        this.view.tv_terms.text = str

                        if (context != null) {
                            this.view.iv_image_onboarding.setImageDrawable(
                                context!!.getDrawable(
                                    R.drawable.ic_vodafone_ua
                                )
                            )
                        }

                        this.view.tv_title_onboarding.text =
                            getString(R.string.a_title_6)

                        this.view.tv_title_onboarding.contentDescription =
                            getString(R.string.a_title_6_description)


                        this.view.tv_description_onboarding.text =
                            getString(R.string.a_description_6)

                        // Only section 6 makes the switch and the terms text visible; the other
                        // sections leave them as the layout defines them.
                        val switch = this.view.s_terms
                        switch.visibility = View.VISIBLE

                        val terms = this.view.tv_terms
                        terms.visibility = View.VISIBLE

                        // Tapping anywhere on the coloured terms text opens the terms screen
                        // through the host activity.
                        this.view.tv_terms.setOnClickListener {

                            if (activity != null) {
                                activity!!.launchTerms()
                            }
                        }

                        // Each toggle passes the new state on, so switching on and then off leaves
                        // isTermsAccepted false. While activity is null, changes are not reported.
                        this.view.s_terms.setOnCheckedChangeListener { _, isChecked ->

                            if (activity != null) {
                                if (isChecked) {
                                    activity!!.setStateSwitchTerms(true)
                                } else {
                                    activity!!.setStateSwitchTerms(false)
                                }
                            }

                        }

                    }
                }


            }

        }


        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // attachToRoot is false because the ViewPager adds the returned view itself; attaching
            // it here as well would add it twice.
            return inflater.inflate(R.layout.fragment_on_boarding, container, false)
        }

        override fun onAttach(context: Context?) {
            super.onAttach(context)
            // A host that does not implement IComunicationActivity gets a RuntimeException at
            // attach time, so the fragment can only live in such an activity.
            activity = if (context is IComunicationActivity) {
                context
            } else {
                throw RuntimeException(
                    context!!.toString() + " debe implementar activity"
                )
            }
        }

        companion object {

            /**
             * The same key is used for writing the section number in newInstance and for reading
             * it in onViewCreated.
             */
            private var ARG_SECTION_NUMBER = "section_number"

            /**
             * Returns a new instance of this fragment for the given section
             * number.
             */
            fun newInstance(sectionNumber: Int): PlaceholderFragment {
                // The section number travels in the arguments bundle rather than a constructor, so
                // it is still there when the system recreates the fragment.
                val fragment = PlaceholderFragment()
                val args = Bundle()
                args.putInt(ARG_SECTION_NUMBER, sectionNumber)
                fragment.arguments = args
                return fragment
            }
        }
    }
}
