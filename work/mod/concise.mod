®MOD [concise] Concise¯
; front page: the patient, the recording and the totals of the analysis
[Patient]
Name: ®PatientName¯  ID: ®IdNo¯  Age: ®Age¯
Recorded: ®DateRecorded¯ from ®TapeTimeBeg¯ for ®TapeTimeTotal¯
[Summary]
_t
[Interpretation]
  Sinus rhythm throughout the recording.
Physician: ®Physician¯
