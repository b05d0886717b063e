package unnamed

import androidx.paging.PagedList

class ApiClient {
    companion object {
        fun pagedListConfig(): PagedList.Config =
            PagedList.Config.Builder().setPageSize(20).setEnablePlaceholders(false).build()
    }
}
