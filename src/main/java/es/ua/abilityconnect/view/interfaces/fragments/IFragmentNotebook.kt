package es.ua.abilityconnect.view.interfaces.fragments

 /**
  * Interface regarding view for the notebook fragment. It covers animations, text access, full
  * screen, STT and TTS start-up.
  */
 interface IFragmentNotebook {


     /**
      * Launch animation to show it
      */
    fun setDownAnim()

     /**
      * Launch animation to hide it
      */
    fun setUpAnim()

     /**
      * Clear the current session, removing all the data
      */
    fun clearNotebook()

     /**
      * Flag to know if there is any text recognized
      *
      * @return true if there is no text
      */
     fun isTextEmpty(): Boolean

    /**
     * Set up the views with the text
     */
    fun prepareTextView()

     /**
      * Set the view in full screen if required with an animation.
      * If not, it reverts the animation
      *
      * @param status The boolean value to know if it should be full screen
      */
     fun setFullScreen(status: Boolean)

    /**
     * Initialize STT if required
     */
    fun initSTT(initializingSTT: Boolean)

     /**
      * Set the notebook text
      */
    fun setText(paragraphList: ArrayList<String>)

     /**
      * Get the current recognized text
      *
      * @return the text
      */
    fun getTextNotebook(): ArrayList<String>

     /**
      * Hide IMM over edittext
      */
     fun hideInputMethod()

     /**
      * Get the list of paragraphs as maps
      */
    fun getListMapParagraphs(): ArrayList<Map<String, Any>>

    /**
     * Initialize TTS depending on status, in the same way initSTT does for STT.
     */
    fun initTTS(status: Boolean)
}
