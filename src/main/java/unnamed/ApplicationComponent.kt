// Stands in for the bootstrap SDK's component built from the application.
package unnamed

import android.app.Application

class ApplicationComponent(val app: Application)
