®MOD [lcsummary1] Verbal¯
; front page: the verbal summary that H4J writes (verbal.001)
[Patient]
Name: ®PatientName¯  ID: ®IdNo¯  Recorded: ®DateRecorded¯
[Verbal summary]
_v
[Interpretation]
  No significant arrhythmia.
Interpreted by: ®PhysicianInterp¯
