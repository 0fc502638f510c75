®MOD [6mwa.front.page] 6 Minute Walk Assessment¯
; front page of a six minute walk recording
[Patient]
Name: ®PatientName¯  ID: ®IdNo¯  Age: ®Age¯
Walk on ®DateRecorded¯ at ®TapeTimeBeg¯, recorded for ®TapeTimeTotal¯
[Heart rate]
_g
[Interpretation]
  The walk was completed without symptoms.
Physician: ®Physician¯
