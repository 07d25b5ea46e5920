/*
 * Declares a device profile type that adds no members to BaseNamedEntity.
 */
package com.tordanor.android.core.data

class DeviceProfile : BaseNamedEntity()
