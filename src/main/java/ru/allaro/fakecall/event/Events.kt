/*
 * These events are posted by the lists to open the forms.
 */
package ru.allaro.fakecall.event

class CreateContactEvent
class CreateScheduleEvent(val contactId: Long?, val isSms: Boolean)
class EditContactEvent(val contactId: Long)
class EditScheduleEvent(val scheduledItemId: Long?)
