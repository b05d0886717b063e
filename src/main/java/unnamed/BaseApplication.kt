// Stands in for the bootstrap SDK's application base class.
package unnamed

import android.app.Application

open class BaseApplication : Application()
