package app.share

interface PageLoadListener {
    fun onPageLoaded()
}
