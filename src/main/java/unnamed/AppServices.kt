package unnamed

/** The app's one ApiService (built by ApiClient), under each name its callers use. */
object AppServices {

    @JvmField
    val instance = this

    val api: ApiService get() = ApiClient.create()

    val apiClient: ApiService get() = api

    fun apiClient() = api

    fun getInstance() = api

    fun defaultService() = api

    fun apiService() = api

    fun apiServiceFor(service: ApiService) = service
}
